/*
 * Welcome-back fragment that shows a user name, either passed in or loaded by FastInPresenter, and
 * offers to enter with the stored token or switch accounts. Entering runs the presenter's
 * tokenLogin. Switching and every failure ask the host listener for the login page, and a token
 * success opens the after-login page with type "4".
 */
package com.lanrenia.sdk.p;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BaseView;

/**
 * "Welcome back": enter with the saved session, or switch to another account.
 */
public class FastInRequest extends ListenableFragment implements BaseView<FastInPresenter> {

    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    private FastInPresenter presenter;
    private TextView welcomeText;
    private Button enterButton, switchButton;

    /**
     * An empty userName shows the name of the stored user.
     */
    public static FastInRequest newInstance(String userName) {
        // Build the fragment here, because onViewCreated reads the arguments without a null check.
        FastInRequest fragment = new FastInRequest();
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(FastInPresenter presenter) {
        // Guava throws NullPointerException for a null presenter.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_fastin;
    }

    @Override
    protected void initViews() {
        welcomeText = (TextView) findView(R.id.acehand_tv_welcome);
        enterButton = (Button) findView(R.id.acehand_btn_enter);
        switchButton = (Button) findView(R.id.acehand_btn_switch);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_account);
        enterButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);

        // A passed-in name is shown without loading anything; only an empty or null name calls
        // presenter.start, which fetches the stored user and falls back to the login page if none
        // is found. For example, newInstance("") shows the stored user's name after the load.
        String userName = getArguments().getString(ARG_USER_NAME);
        if (TextUtils.isEmpty(userName)) presenter.start();
        else showUserName(userName);
    }

    /**
     * One listener serves both buttons and tells them apart by identity against the fields set in
     * initViews.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFastClick()) return;
            if (v == enterButton) {
                presenter.tokenLogin();
            } else if (v == switchButton) {
                // Switching goes straight to the login page without involving the presenter.
                listener.onInteraction("LoginFragment", "1");
            }
        }
    };

    public void showUserName(String userName) {
        welcomeText.setText(getString(R.string.acehand_account_welcome_back_, userName));
    }

    public void setLoading(boolean active) {
        // The presenter brackets tokenLogin with true and false, so the dialog is dismissed on
        // both outcomes while the fragment is added.
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void openAfterIn() {
        // "4" is the token type in AfterInRequest's numbering and is tracked there as an account
        // login.
        listener.onInteraction("AfterInFragment", "0", "4");
    }

    public void openLogin() {
        // Passes "0" where the switch button passes "1".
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
