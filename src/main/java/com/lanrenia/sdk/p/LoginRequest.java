/*
 * Login screen fragment. initViews binds the account and password fields, the login button and the
 * register and forgot links, and onViewCreated sets the title and hooks all three controls to one
 * shared click listener. A login click hands the typed name and password to the presenter, so
 * setPresenter must have run before the first click. The two links and openAfterIn ask the host,
 * through the inherited listener, to open another fragment by name. setLoading shows or hides a
 * waiting dialog with a fixed text.
 */
package com.lanrenia.sdk.p;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BaseView;

/**
 * Log in with account name and password; links to register and to the password reset.
 */
public class LoginRequest extends ListenableFragment implements BaseView<LoginPresenter> {

    private LoginPresenter presenter;
    private EditText accountEdit, passwordEdit;
    private Button loginButton;
    private TextView registerText, forgotText;

    public static LoginRequest newInstance() {
        return new LoginRequest();
    }

    @Override
    public void setPresenter(LoginPresenter presenter) {
        // Fails at once on null instead of at the first login click.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_login;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findView(R.id.acehand_et_account);
        passwordEdit = (EditText) findView(R.id.acehand_et_password);
        loginButton = (Button) findView(R.id.acehand_btn_login);
        registerText = (TextView) findView(R.id.acehand_tv_register);
        forgotText = (TextView) findView(R.id.acehand_tv_forgot);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_login);
        // All three controls share one listener, which tells them apart by object identity.
        loginButton.setOnClickListener(clickListener);
        registerText.setOnClickListener(clickListener);
        forgotText.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that isFastClick reports as fast is dropped, so a quick double tap does not
            // send two logins.
            if (isFastClick()) return;
            if (v == loginButton) {
                presenter.login(getText(accountEdit), getText(passwordEdit));
            } else if (v == registerText) {
                // The register screen is opened with an empty account name here.
                listener.onInteraction("RegisterFragment", "1", "");
            } else if (v == forgotText) {
                // Unlike the register link, this carries the typed account name on to the next
                // screen.
                listener.onInteraction("ForgotPwdFragment", "1", getText(accountEdit), "");
            }
        }
    };

    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void openAfterIn() {
        // The register screen sends the same request with "3" as its last value instead of "2".
        listener.onInteraction("AfterInFragment", "0", "2");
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
