/*
 * Hosts account and gift pages inside one screen, with an action bar (back button, logo, title)
 * above a frame layout that shows the current child page. After the view is created, the
 * CenterPresenter given through setPresenter is asked to navigate by the launch tag, and it
 * answers by calling one of the open methods. Each open method hands a page tag, a flag and extra
 * values to the listener. onArgumentsChanged reads lists of that same shape to build the child
 * page and its presenter, or to start a fullscreen activity for the browser. The child reports
 * back through onFragmentReady, which puts its content view in the container, and back presses go
 * to the child first, then to the child back stack.
 */
package com.lanrenia.sdk.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.android.app.NestedFragment;
import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.RepositoryProvider;
import com.lanrenia.sdk.account.ActivePresenter;
import com.lanrenia.sdk.account.ActiveRequest;
import com.lanrenia.sdk.account.BindEmailPresenter;
import com.lanrenia.sdk.account.BindEmailRequest;
import com.lanrenia.sdk.account.ChangePwdPresenter;
import com.lanrenia.sdk.account.ChangePwdRequest;
import com.lanrenia.sdk.account.PersonalPresenter;
import com.lanrenia.sdk.account.PersonalRequest;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.exit.ExitPresenter;
import com.lanrenia.sdk.exit.ExitFragment;
import com.lanrenia.sdk.giftbag.GiftListFragment;
import com.lanrenia.sdk.giftbag.GiftListPresenter;
import com.lanrenia.sdk.giftbag.GiftbagFragment;
import com.lanrenia.sdk.giftbag.GiftbagPresenter;
import com.lanrenia.sdk.help.HelpFragment;
import com.lanrenia.sdk.help.HelpPresenterImpl;
import com.lanrenia.sdk.p.AfterInPresenter;
import com.lanrenia.sdk.login.AfterInRequest;
import com.lanrenia.sdk.login.CateoptPresenter;
import com.lanrenia.sdk.login.CateoptRequest;
import com.lanrenia.sdk.p.FastInPresenter;
import com.lanrenia.sdk.p.FastInRequest;
import com.lanrenia.sdk.p.ForgotPwdPresenter;
import com.lanrenia.sdk.p.ForgotPwdRequest;
import com.lanrenia.sdk.p.LoginPresenter;
import com.lanrenia.sdk.p.LoginRequest;
import com.lanrenia.sdk.p.RegisterPresenter;
import com.lanrenia.sdk.p.RegisterRequest;
import com.lanrenia.sdk.common.StringUtils;
import com.lanrenia.sdk.util.Logger;

public class CenterFragment extends NestedFragment implements CenterContract.View {

    /**
     * Set through setPresenter, which CenterPresenter's constructor calls. onViewCreated and
     * onActivityResult use it, so it has to be attached before the view is created.
     */
    private CenterPresenter presenter;
    private LinearLayout actionBarRoot;
    private ImageButton backButton;
    private ImageView logoView;
    private TextView titleView;
    /**
     * Holds the content view of the current child page, which onFragmentReady swaps.
     */
    private FrameLayout containerLayout;

    @Override
    public void setPresenter(CenterPresenter presenter) {
        attachPresenter(presenter);
    }

    /**
     * Writes the title and tag into the caller's bundle, so args must not be null, and onCreate
     * reads both keys back. The same bundle becomes savedArgs, which later supplies ARG_SCENETAG
     * to openActive and openBindEmail.
     */
    public static CenterFragment newInstance(String pageName, String fragmentTag, Bundle args) {
        CenterFragment f = new CenterFragment();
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
            // savedArgs keeps the launch tag under KEY_FRAGMENT_TAG even after onArgumentsChanged
            // overwrites fragmentTag, and onBackPressed relies on that. Without arguments, all
            // three stay unset.
            savedArgs = getArguments();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_center;
    }

    @Override
    protected void initViews() {
        actionBarRoot = (LinearLayout) findView(R.id.acehand_actionbar_root);
        backButton = (ImageButton) findView(R.id.acehand_actionbar_ib_back);
        logoView = (ImageView) findView(R.id.acehand_actionbar_img_logo);
        titleView = (TextView) findView(R.id.acehand_actionbar_tv_title);
        containerLayout = (FrameLayout) findView(R.id.acehand_actionbar_fl_container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(pageName);

        // The action bar starts shown. setActionBarVisible later hides or shows it per page, for
        // example hidden for FastInFragment and AfterInFragment.
        actionBarRoot.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A child page that answers true from onBackPressed takes the back press, and
                // nothing is popped here.
                if (childFragment == null || !childFragment.onBackPressed()) {
                    // With an empty child back stack the click only logs; unlike onBackPressed, it
                    // has no result to report to the activity.
                    if (isBackStackEmpty()) {
                        Logger.debug("finishActivity");
                    } else {
                        popChildBackStack();
                        Logger.debug("popChildFragment");
                    }
                }
            }
        });

        // The logo is shown and the title is set to GONE, while showMessage still writes text into
        // the title view.
        logoView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);

        // start navigate
        presenter.release();
        // navigate runs last, so that all views and the back listener are ready before the
        // presenter calls an open method. For "LoginFragment" it calls openLogin at once, while
        // for "DESTINATION_LOGIN" the page is chosen later, in a load callback. release, called
        // just before, does nothing in CenterPresenter.
        presenter.navigate(context, fragmentTag);
    }

    @Override
    public void showMessage(@Nullable CharSequence message, int duration) {
        super.showMessage(message, duration);
        // The message also goes into the title view, after the base class has shown it.
        titleView.setText(message);
    }

    @Override
    public void onFragmentReady(ListenableFragment fragment) {
        Logger.debug(fragment);
        this.childFragment = fragment;
        // The back button stays hidden while the child back stack is empty, because there is
        // nothing to pop.
        backButton.setVisibility(isBackStackEmpty() ? View.GONE : View.VISIBLE);
        // fragment must not be null. A content view that already has a parent cannot be added,
        // because ViewGroup.addView throws in that case.
        containerLayout.removeAllViews();
        // A child without a content view leaves the container empty.
        if (childFragment.getContentView() != null) containerLayout.addView(childFragment.getContentView());
    }

    @Override
    public boolean onBackPressed() {
        // This follows the same rules as the back button. On the first page of any screen but the
        // login one it returns false, so the activity finishes; otherwise the caller treats the
        // back press as handled here.
        if (childFragment == null || !childFragment.onBackPressed()) {
            if (isBackStackEmpty()) {
                Logger.debug("finishActivity");
                // The launch tag from savedArgs decides here, not the fragmentTag field, which
                // onArgumentsChanged rewrites on every page change. Example: a screen launched
                // with "LoginFragment" returns false on an empty stack, while one launched with
                // "DESTINATION_LOGIN" returns true.
                if (!"DESTINATION_LOGIN".equals(savedArgs.getString("KEY_FRAGMENT_TAG"))) return false;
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
        // The presenter sees the result first, and then it is forwarded to the child page, if there
        // is one.
        presenter.handleResult(requestCode, resultCode);
        if (childFragment != null) childFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing when the bar already has the requested state, so repeated calls from
     * onArgumentsChanged don't restart the fade. Otherwise it starts an alpha animation towards 1
     * or 0 and sets the visibility at once; GONE also takes the bar out of the layout.
     */
    private void setActionBarVisible(boolean visible) {
        if (visible && actionBarRoot.getVisibility() == View.VISIBLE) return;
        if (!visible && actionBarRoot.getVisibility() != View.VISIBLE) return;

        int visibility = visible ? View.VISIBLE : View.GONE;
        float alpha = visible ? 1f : 0f;
        actionBarRoot.animate().alpha(alpha);
        actionBarRoot.setVisibility(visibility);
    }

    @Override
    public boolean isAttached() {
        // Presenter callbacks check this before touching the view, since loads can finish after
        // the fragment is removed.
        return isAdded();
    }

    @Override
    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    @Override
    public void showTipIfNotEmpty(String message) {
        // Only a message that StringUtils.isNotEmpty accepts is shown. CenterPresenter passes
        // status error messages here.
        if (StringUtils.isNotEmpty(message)) showTip(message);
    }

    @Override
    public void openCateopt() {
        // Each open method passes the page tag first and a flag second. onArgumentsChanged turns
        // the flag into the replaceFragment argument: true for "1" and false for "0".
        listener.onInteraction("CateoptFragment", "0");
    }

    @Override
    public void openFastIn() {
        listener.onInteraction("FastInFragment", "0");
    }

    @Override
    public void openLogin() {
        listener.onInteraction("LoginFragment", "0");
    }

    @Override
    public void openPersonal() {
        listener.onInteraction("PersonalFragment", "0");
    }

    @Override
    public void openExit() {
        listener.onInteraction("ExitFragment", "0");
    }

    @Override
    public void openActive() {
        String sceneTypeTag = savedArgs.getString("ARG_SCENETAG");
        // Only the scene tag "SCENE_NORMAL" gives flag "1". A screen that EmptyFragment launches
        // with "SCENE_GUIDE" gets "0". The raw scene tag goes third and becomes ActiveRequest's
        // argument.
        String activeSceneTypeTag = "SCENE_NORMAL".equals(sceneTypeTag) ? "1" : "0";
        listener.onInteraction("ActiveFragment", activeSceneTypeTag, sceneTypeTag);
    }

    @Override
    public void openBindEmail() {
        String sceneTypeTag = savedArgs.getString("ARG_SCENETAG");
        // This yields ["BindEmailFragment", "1", sceneTag, "1"], and BindEmailRequest gets the
        // scene tag and "1" as args[2] and args[3].
        listener.onInteraction("BindEmailFragment", "1", sceneTypeTag, "1");
    }

    @Override
    public void openChangePwd() {
        listener.onInteraction("ChangePwdFragment", "1");
    }

    @Override
    public void openGiftbag() {
        // The third value, "1", is parsed by Integer.parseInt into the int 1 for GiftListFragment.
        listener.onInteraction("GiftbagFragment", "0", "1");
    }

    @Override
    public void openHelp() {
        listener.onInteraction("HelpFragment", "0");
    }

    public void attachPresenter(CenterPresenter presenter) {
        // checkNotNull throws NullPointerException for null, so a null presenter fails here rather
        // than later in onViewCreated.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onArgumentsChanged(String... args) {
        // args[0] selects the page and args[1] is the flag. A tag that matches no branch changes
        // fragmentTag and nothing else. Branches that read args[2] or beyond throw
        // ArrayIndexOutOfBoundsException for shorter lists.
        fragmentTag = args[0];

        if ("FastInFragment".equals(fragmentTag)) {
            setActionBarVisible(false);
            // The action bar is hidden for this page, so its back button is out of sight while the
            // page shows.
            FastInRequest request = FastInRequest.newInstance("");
            // Each branch builds the child page first and gives it to a new presenter, and the
            // page then goes to replaceFragment. The presenter object is not stored in this class.
            new FastInPresenter(RepositoryProvider.provideUserRepository(context), request);
            // Example: openFastIn sends ["FastInFragment", "0"], so the flag here is false.
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("CateoptFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            CateoptRequest request = CateoptRequest.newInstance();
            new CateoptPresenter(
                    RepositoryProvider.provideUserRepository(context),
                    RepositoryProvider.provideStatusRepository(context),
                    RepositoryProvider.provideSessionRepository(context),
                    request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("LoginFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            LoginRequest request = LoginRequest.newInstance();
            new LoginPresenter(RepositoryProvider.provideUserRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("ForgotPwdFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            // Needs four values: args[2] and args[3] become the request's two arguments.
            ForgotPwdRequest request = ForgotPwdRequest.newInstance(args[2], args[3]);
            new ForgotPwdPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideVerifyRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("RegisterFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            RegisterRequest request = RegisterRequest.newInstance(args[2]);
            new RegisterPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideVerifyRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("BrowserFragment".equals(fragmentTag)) {
            // BrowserFragment needs open the fullscreen style activity
            Intent intent = new Intent(context, SDKActivity.class);
            // Nothing is replaced in this screen. A new SDKActivity is started with a fullscreen
            // theme, not cancelable, hosting "FullScreenFragment" with the browser as its child.
            intent.putExtra("KEY_THEME", R.style.AcehandTheme_Activity_Fullscreen);
            intent.putExtra("KEY_CANCELABLE", false);
            intent.putExtra("KEY_FRAGMENT_TAG", "FullScreenFragment");
            intent.putExtra("KEY_CHILD_FRAGMENT_TAG", fragmentTag);

            // Here args[1] is the title, not a flag, and args[2] to args[4] carry the home URL and
            // the two bar settings, so the list needs five values.
            intent.putExtra("KEY_TITLE", args[1]);
            Bundle bundle = new Bundle();
            bundle.putString("ARG_HOME_URL", args[2]);
            bundle.putString("ARG_ISSHOWTOPBAR", args[3]);
            bundle.putString("ARG_ISSHOWBOMBAR", args[4]);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if ("AfterInFragment".equals(fragmentTag)) {
            setActionBarVisible(false);
            clearChildBackStack();
            // args[2] must be a decimal integer string: "3" gives 3, and other text makes
            // Integer.parseInt throw NumberFormatException. The child back stack is cleared before
            // this page is shown.
            AfterInRequest request = AfterInRequest.newInstance(Integer.parseInt(args[2]));
            new AfterInPresenter(
                    RepositoryProvider.provideUserRepository(context),
                    RepositoryProvider.provideSessionRepository(context),
                    RepositoryProvider.provideConfigRepository(context),
                    request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("PersonalFragment".equals(fragmentTag)) {
            // Unlike most branches, this one leaves the action bar as it is and fixes the flag to
            // false, whatever args[1] holds.
            clearChildBackStack();
            PersonalRequest request = PersonalRequest.newInstance();
            new PersonalPresenter(RepositoryProvider.provideUserRepository(context), request);
            replaceFragment(request, fragmentTag, false);

        } else if ("ActiveFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            ActiveRequest request = ActiveRequest.newInstance(args[2]);
            new ActivePresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideVerifyRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("BindEmailFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            BindEmailRequest request = BindEmailRequest.newInstance(args[2], args[3]);
            new BindEmailPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideVerifyRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("ChangePwdFragment".equals(fragmentTag)) {
            ChangePwdRequest request = ChangePwdRequest.newInstance();
            new ChangePwdPresenter(RepositoryProvider.provideUserRepository(context), request);
            // Uses the two-argument replaceFragment and leaves the action bar as it is; the flag
            // "1" sent by openChangePwd is not read here.
            replaceFragment(request, fragmentTag);

        } else if ("GiftbagFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            // args[2] is parsed as an int, so the "1" from openGiftbag becomes 1.
            GiftListFragment request = GiftListFragment.newInstance(Integer.parseInt(args[2]));
            new GiftListPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideGiftRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("GiftFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            // GiftFragment needs args[2] and args[3]. None of the open methods in this class sends
            // this tag.
            GiftbagFragment request = GiftbagFragment.newInstance(args[2], args[3]);
            new GiftbagPresenter(RepositoryProvider.provideUserRepository(context), RepositoryProvider.provideGiftRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("HelpFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            HelpFragment request = HelpFragment.newInstance();
            new HelpPresenterImpl(RepositoryProvider.provideHelpRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));

        } else if ("ExitFragment".equals(fragmentTag)) {
            setActionBarVisible(true);
            ExitFragment request = ExitFragment.newInstance();
            new ExitPresenter(RepositoryProvider.provideUserRepository(context), request);
            replaceFragment(request, fragmentTag, "1".endsWith(args[1]));
        }
    }
}
