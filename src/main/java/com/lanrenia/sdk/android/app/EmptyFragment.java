/*
 * Hosts pages that need no action bar: initialization, browser, payment, and a hand-off to the
 * account screen. After the view is created, it gives its launch tag to EmptyPresenter as
 * destination and calls navigate, which answers through showScene, showBrowser or showPay. Those
 * methods pass tag lists to the listener, and onArgumentsChanged reads lists of the same shape to
 * build a child page or to start an SDKActivity hosting CenterFragment for activation. When that
 * activity returns cancelled, the presenter calls closeSelf.
 */
package com.lanrenia.sdk.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.android.app.NestedFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.android.app.web.AcehandBrowserFragment;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.init.InitFragment;
import com.lanrenia.sdk.init.InitPresenterImpl;
import com.lanrenia.sdk.payment.PaymentFragment;
import com.lanrenia.sdk.payment.PaymentPresenter;
import com.lanrenia.sdk.util.Logger;

public class EmptyFragment extends NestedFragment implements FragmentContract.View {

    /**
     * Set through setPresenter, which EmptyPresenter's constructor calls. It must be set before
     * onViewCreated.
     */
    private EmptyPresenter presenter;

    @Override
    public void setPresenter(EmptyPresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Stores the title and tag in the caller's bundle, which must not be null. That bundle later
     * supplies the browser URL and bar settings, the order and the role info.
     */
    public static EmptyFragment newInstance(String pageName, String fragmentTag, Bundle args) {
        EmptyFragment f = new EmptyFragment();
        args.putString("KEY_FRAGMENT_TITLE", pageName);
        args.putString("KEY_FRAGMENT_TAG", fragmentTag);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageName = getArguments().getString("KEY_FRAGMENT_TITLE");
            fragmentTag = getArguments().getString("KEY_FRAGMENT_TAG");
            savedArgs = getArguments();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_empty;
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(pageName);

        // start navigate
        presenter.destination = fragmentTag;
        // destination is assigned just before navigate, which reads it to choose the page. For
        // example, the tag "DESTINATION_UPGRADE" leads to showScene("SCENE_CHECKUP").
        presenter.navigate();
    }

    @Override
    public boolean onBackPressed() {
        if (childFragment == null || !childFragment.onBackPressed()) {
            if (isBackStackEmpty()) {
                // With no page left to pop, cancelResult is called, as closeSelf does. The press
                // is still reported as handled, since this method returns true on every path.
                cancelResult();
                Logger.debug("finishActivity");
            } else {
                popChildBackStack();
                Logger.debug("popChildFragment");
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EmptyPresenter uses this to close the screen when the activation activity, started with
        // request code 1002, comes back cancelled. The child page then still gets the result.
        presenter.handleResult(requestCode, resultCode);
        if (childFragment != null) childFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentReady(ListenableFragment fragment) {
        // Only the child page is stored. No views are changed.
        this.childFragment = fragment;
    }

    @Override
    public boolean isAttached() {
        return isAdded();
    }

    @Override
    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    @Override
    public void showScene(String sceneTypeTag) {
        // This yields args ["InitFragment", "0", sceneTag], and sceneTag becomes InitFragment's
        // argument.
        listener.onInteraction("InitFragment", "0", sceneTypeTag);
    }

    @Override
    public void showBrowser() {
        String homeUrl = savedArgs.getString("ARG_HOME_URL");
        String showTopBar = savedArgs.getString("ARG_ISSHOWTOPBAR");
        String showBottomBar = savedArgs.getString("ARG_ISSHOWBOMBAR");
        // The list is ["BrowserFragment", "0", title, URL, top bar, bottom bar], matching args[2]
        // to args[5] in onArgumentsChanged. Keys absent from savedArgs are passed as null.
        listener.onInteraction("BrowserFragment", "0", pageName, homeUrl, showTopBar, showBottomBar);
    }

    @Override
    public void showPay() {
        listener.onInteraction("PayFragment", "0");
    }

    @Override
    public void closeSelf() {
        cancelResult();
    }

    public void attachPresenter(EmptyPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onArgumentsChanged(String... args) {
        // args[0] picks the page and args[1] is the flag for replaceFragment: true for "1" and
        // false for "0".
        fragmentTag = args[0];

        if ("BrowserFragment".equals(fragmentTag)) {
            replaceFragment(
                    AcehandBrowserFragment.newInstance(args[2], args[3], args[4], args[5]),
                    fragmentTag, "1".endsWith(args[1]));

        } else if ("InitFragment".equals(fragmentTag)) {
            // args[2] is the scene tag from showScene, "SCENE_NORMAL" or "SCENE_CHECKUP".
            InitFragment request = InitFragment.newInstance(args[2]);
            new InitPresenterImpl(
                    RepositoryProvider.provideConfigRepository(getAppContext()),
                    RepositoryProvider.provideStatusRepository(getAppContext()),
                    request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("ActiveFragment".equals(fragmentTag)) { // guide scene only
            // Activation is not shown inside this screen. A separate SDKActivity hosts
            // CenterFragment with ActiveFragment as its child, and in CenterFragment.openActive
            // the scene tag "SCENE_GUIDE" maps to flag "0".
            Intent intent = new Intent(context, SDKActivity.class);
            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Center);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_TITLE", context.getString(R.string.acehand_title_active));
            intent.putExtra("KEY_FRAGMENT_TAG", "CenterFragment");
            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", "ActiveFragment");
            Bundle bundle = new Bundle();
            bundle.putString("ARG_SCENETAG", "SCENE_GUIDE");
            intent.putExtras(bundle);

            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK. The flag is set only in that case, and only on API level 16
            // or higher.
            if (!(context instanceof Activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Request code 1002 is the one EmptyPresenter.handleResult checks.
            startActivityForResult(intent, 1002);

        } else if ("PayFragment".equals(fragmentTag)) {
            // Order and role info come from the launch bundle under ARG_ORDERINFO and
            // ARG_GAMEROLEINFO; getParcelable gives null for an absent key.
            PaymentFragment f = PaymentFragment.newInstance(
                    savedArgs.<OrderInfo>getParcelable("ARG_ORDERINFO"),
                    savedArgs.<GameRoleInfo>getParcelable("ARG_GAMEROLEINFO"));
            new PaymentPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideConfigRepository(getAppContext()), f);
            replaceFragment(f, fragmentTag, "1".endsWith(args[1]));
        }
    }
}
