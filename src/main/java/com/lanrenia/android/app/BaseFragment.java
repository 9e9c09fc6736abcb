/*
 * Base for pages hosted by a BaseFragmentActivity. It binds to the host in onAttach and inflates
 * the layout once, keeping it in rootView. It reports the page title to AnalyticsManager on resume
 * and pause. It gives subclasses helpers for toasts, a single loading dialog, tagged dialogs,
 * keyboard hiding, click debouncing and runtime permissions. The host context must implement
 * OnFragmentInteractionListener and be a BaseFragmentActivity, because onAttach casts it to both.
 * Results go back through activity.setFragmentResult, and the loading dialog and the general
 * dialog are each tracked in one field guarded by lock.
 */
package com.lanrenia.android.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.lanrenia.sdk.utils.ToastUtils;
import com.lanrenia.sdk.dialog.LoadingView;

public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach from the same context as listener. Many helpers use it without a null check,
     * so they must run while the fragment is attached.
     */
    protected BaseFragmentActivity activity;
    protected Context context;
    protected String pageName;

    protected View rootView;
    /**
     * Holds the last dialog shown through showDialog. Each call overwrites it, so dismissDialog
     * only closes the most recent one.
     */
    protected CustomDialogFragment dialogFragment;
    /**
     * Holds the one loading dialog in flight; showLoadingDialog dismisses it before creating the
     * next.
     */
    private CustomDialogFragment loadingDialogFragment;
    /**
     * Monitor that guards replacing loadingDialogFragment and dismissing either dialog field.
     */
    private final Object lock = new Object();

    protected OnFragmentInteractionListener listener;
    //防抖动计时
    private static long lastClickTime;

    /**
     * Called on every onCreateView, including when rootView is reused, so it must cope with
     * running more than once on the same views.
     */
    protected abstract void initViews();

    /**
     * Layout resource that is inflated into rootView only the first time onCreateView runs.
     */
    protected abstract int getLayoutId();

    /**
     * Hears the back press; true when this page has handled it.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails fast with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
        // Unchecked cast: a listener host that is not a BaseFragmentActivity throws
        // ClassCastException here.
        activity = (BaseFragmentActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so when the page returns from the back stack the same
        // view tree is handed back instead of being inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 手机权限请求完毕或从系统设置页返回时，onResume方法会再次执行
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reports the current activity title as the page name; it is paired with updateContext in
        // onPause.
        AnalyticsManager.getInstance().attachContext(activity, getPageTitle());

    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsManager.getInstance().updateContext(activity, getPageTitle());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is dropped on detach; activity and context keep their references.
        listener = null;
    }

    protected View findView(int id) {
        // Returns null before the first onCreateView instead of throwing.
        return getRootView() == null ? null : getRootView().findViewById(id);
    }

    protected View getRootView() {
        return rootView;
    }

    public Context getAppContext() {
        return context.getApplicationContext();
    }


    protected String getPageTitle() {
        // A null title becomes an empty string, so analytics always gets a non-null name.
        return activity.getTitle() == null ? "" : activity.getTitle().toString();
    }

    /**
     * 设置Activity的title
     */
    protected void setTitleRes(@NonNull int titleRes) {
        activity.setTitle(titleRes);
    }

    protected void setTitle(String title) {
        activity.setTitle(title);
    }

    @ColorInt
    protected int getColor(@NonNull int id) {
        return ContextCompat.getColor(context, id);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Replaces the default transition with the fade pair for every activity launched from a
        // fragment; startActivityForResult does the same.
        activity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }

    public final void cancelResult() {
        setResult(Activity.RESULT_CANCELED, null);
    }

    public void setResultCode(int resultCode) {
        setResult(resultCode, null);
    }

    public void setResult(int resultCode, Intent data) {
        // The call is silently ignored if the fragment was never attached.
        if (activity != null) {
            activity.setFragmentResult(resultCode, data);
        }
    }

    public String getText(EditText editText) {
        return getTextOrDefault(editText, "");
    }

    public String getTextOrDefault(EditText editText, String dfv) {
        // A null field yields "" rather than dfv, while a blank field yields dfv. For example, "
        // " trims to empty, so dfv is returned.
        if (editText == null) {
            return "";
        }
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? dfv : text;
    }

    public void showTipRes(@StringRes int msg) {
        showTip(context.getString(msg));
    }

    public void showTip(String msg) {
        // Inflated without a parent because the view is handed to a custom Toast.
        View view = activity.getLayoutInflater().inflate(R.layout.acehand_toast_tips, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.acehand_toast_tips_title);
        // The tip layout's title is cleared so only the message shows.
        tvTitle.setText("");
        TextView tvMsg = (TextView) view.findViewById(R.id.acehand_toast_tips_msg);
        tvMsg.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // Shown through ToastUtils with 2000 passed along, in addition to the LENGTH_LONG duration
        // set above.
        ToastUtils.show(context, toast, 2000);
    }

    public void showSuccessRes(String title, @StringRes int msg) {
        showSuccess(title, context.getString(msg));
    }

    public void showSuccess(String title, String msg) {
        View view = activity.getLayoutInflater().inflate(R.layout.acehand_toast_success, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.acehand_toast_success_title);
        tvTitle.setText(title);
        TextView tvMsg = (TextView) view.findViewById(R.id.acehand_toast_success_msg);
        tvMsg.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        // Same pattern as showTip, but with LENGTH_SHORT and 3000 passed to ToastUtils.
        ToastUtils.show(context, toast, 3000);
    }

    public abstract void showMessage(CharSequence text, int duration);

    protected final void showLoading(String tips) {
        // The dialog is cancelable and has no cancel listener.
        showLoadingDialog(tips, null, true);
    }

    protected final void showLoadingDialog(String tips,
                                           DialogInterface.OnCancelListener cancel,
                                           boolean cancelable) {
        // No-op before attach, since LoadingView needs the context.
        if (activity == null) {
            return;
        }
        synchronized (lock) {
            // Closes any previous loading dialog first, so at most one is tracked. dismissLoading
            // takes the same lock again, which Java's reentrant monitors allow.
            dismissLoading();
            LoadingView loadingView = new LoadingView(context);
            loadingView.setTips(tips);
            // The cancel listener is set on both the view and the fragment that wraps it.
            loadingView.setOnCancelListener(cancel);
            loadingDialogFragment = new CustomDialogFragment();
            loadingDialogFragment.setDialog(loadingView);
            loadingDialogFragment.setOnCancelListener(cancel);
            loadingDialogFragment.setCancelable(cancelable);
            loadingDialogFragment.show(getChildFragmentManager(), "LoadingDialog");
            return;
        }
    }

    public final void dismissLoading() {
        if (activity == null) {
            return;
        }
        synchronized (lock) {
            // Any Throwable from dismiss is printed and swallowed, and the field is cleared only
            // when dismiss returns normally.
            try {
                if (loadingDialogFragment != null) {
                    loadingDialogFragment.dismiss();
                    loadingDialogFragment = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected final CustomDialogFragment showDialog(Dialog dialog, String tag) {
        return showDialog(dialog, tag, true, null);
    }

    protected final CustomDialogFragment showDialog(Dialog dialog, String tag, boolean cancelable) {
        return showDialog(dialog, tag, cancelable, null);
    }

    protected final CustomDialogFragment showDialog(Dialog dialog, String tag, boolean cancelable,
                                                    DialogInterface.OnCancelListener cancel) {
        // A fragment already holding this tag is removed in the same transaction, so one tag maps
        // to one dialog.
        Fragment preFragment = getChildFragmentManager().findFragmentByTag(tag);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (preFragment != null) {
            fragmentTransaction.remove(preFragment);
        }
        dialogFragment = new CustomDialogFragment();
        dialogFragment.setDialog(dialog);
        dialogFragment.setCancelable(cancelable);
        dialogFragment.setOnCancelListener(cancel);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.add(dialogFragment, tag);
        // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, but
        // the dialog may then not be restored with the state.
        fragmentTransaction.commitAllowingStateLoss();
        return dialogFragment;
    }

    public final void dismissDialog() {
        if (activity == null) {
            return;
        }
        synchronized (lock) {
            try {
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                    dialogFragment = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The window's soft input state is set to hidden even when nothing had focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * 一直按着点击，只会触发一次有效的onClick事件，防抖动监听器，防连续点击
     *
     * @return true point is fast
     */
    protected static boolean isFastClick() {
        // lastClickTime is static, so the 500 ms window is shared by every BaseFragment subclass.
        // Example: calls at 1000 and 1300 ms give an interval of 300, which returns true and
        // leaves the stamp at 1000. A call at 1600 then gives 600, returns false and stores 1600.
        // An interval of zero or less also counts as a new click.
        long curTime = System.currentTimeMillis();
        //单击间隔时间
        long interval = curTime - lastClickTime;
        //判定是否为快速单击
        if (0 < interval && interval < 500) {
            return true;
        }
        //更新上一次单击时间
        lastClickTime = curTime;
        return false;
    }

    /**
     * 返回栈出栈一次并隐藏键盘
     */
    protected void clearBackStack() {
        FragmentManager fm = getFragmentManager();
        // popBackStack(null, 0) pops only the top entry of the parent manager, and does so
        // asynchronously.
        fm.popBackStack(null, 0);
        hideKeyboard();
    }


    /**
     * 申请电话权限
     * 首先判断版本。6.0以上就动态请求权限
     */
    protected boolean checkPhonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must be granted; if either is missing, both are requested together.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || context.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Whether the rationale toast shows depends only on READ_PHONE_STATE.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    ToastUtils.show(context, getString(R.string.acehand_please_grant_the_permission));
                }
                // The grant arrives asynchronously under request code 3, so the caller gets false
                // now and must act again once the result comes in.
                requestPermissions(new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                }, 3);
                return false;
            }
        }
        return true;
    }

    /**
     * 申请存储权限
     */
    protected boolean checkStoragePermission(int permissionCode) {
        // Below Android 6.0 permissions are granted at install, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ToastUtils.show(context, R.string.acehand_please_grant_the_permission);
                }
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, permissionCode);
                return false;
            }
        }
        return true;
    }

    public interface OnFragmentInteractionListener {
        /**
         * 传值给BaseFragmentActivity
         */
        void onInteraction(String... messages);
    }

}
