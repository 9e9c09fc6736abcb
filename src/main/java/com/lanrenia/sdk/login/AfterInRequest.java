/*
 * Final step of a login: onViewCreated hands the login type from the arguments to
 * AfterInPresenter. The presenter loads the user and calls back showWelcome and finishLogin, or
 * showLoginFailed on error. setPresenter must run before the view is created, and the presenter's
 * constructor does this, because onViewCreated calls the presenter without a check.
 */
package com.lanrenia.sdk.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandNotifier;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.base.BaseView;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.p.AfterInPresenter;
import com.lanrenia.sdk.util.PreferenceHelper;

/**
 * Ends every login: greets the user, tells the game and closes the screen. The login type
 * (1 tourist, 2 account, 3 register, 4 token) picks the analytics event.
 */
public class AfterInRequest extends ListenableFragment implements BaseView<AfterInPresenter> {

    private static final String ARG_LOGIN_TYPE = "ARG_LOGIN_TYPE";

    private AfterInPresenter presenter;
    private TextView welcomeText;

    /**
     * Use this to build the screen, because onViewCreated reads the arguments without a null
     * check.
     */
    public static AfterInRequest newInstance(int loginType) {
        AfterInRequest fragment = new AfterInRequest();
        Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_TYPE, loginType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(AfterInPresenter presenter) {
        // Guava throws NullPointerException on null, so a missing presenter fails here rather than
        // at first use.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_afterin;
    }

    @Override
    protected void initViews() {
        welcomeText = (TextView) findView(R.id.acehand_tv_welcome);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_account);
        presenter.start(getArguments().getInt(ARG_LOGIN_TYPE));
    }

    public void showWelcome(String userName) {
        welcomeText.setText(getString(R.string.acehand_account_welcome_, userName));
    }

    public void finishLogin(UserInfo userInfo) {
        // Marks the SDK as logged in and writes -1 under the preference key before the game's
        // login notifier receives the user.
        AcehandSDK.isLoginSuccess = true;
        PreferenceHelper.put(context, "yxkj_restartAppToSwitchAccount", -1);
        AcehandNotifier.getInstance().getLoginNotifier().onSuccess(userInfo);
        // The welcome text stays on screen for a moment before the screen closes.
        welcomeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelResult();
            }
        }, 1000);
    }

    public void showLoginFailed(String message) {
        // After the tip, the host listener receives "LoginFragment" with "0".
        showTip(message);
        listener.onInteraction("LoginFragment", "0");
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public void showMessage(CharSequence message, int duration) {
    }
}
