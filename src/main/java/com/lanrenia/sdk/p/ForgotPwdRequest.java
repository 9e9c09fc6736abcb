/*
 * Password-reset fragment. Two fields can be pre-filled from its arguments, and two buttons hand
 * the current field texts to ForgotPwdPresenter. The presenter validates the input, runs the
 * request and calls back setLoading, the tips, and back on success.
 */
package com.lanrenia.sdk.p;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BaseView;

/**
 * Reset a forgotten password: name and bound e-mail, a code sent there, and the new password.
 */
public class ForgotPwdRequest extends ListenableFragment implements BaseView<ForgotPwdPresenter> {

    /**
     * Argument keys for the pre-fill; within this class only newInstance writes them.
     */
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_EMAIL = "ARG_EMAIL";

    private ForgotPwdPresenter presenter;
    private EditText accountEdit, emailEdit, codeEdit, passwordEdit;
    private Button sendCodeButton, submitButton;

    /**
     * userName and email fill the first two fields.
     */
    public static ForgotPwdRequest newInstance(String userName, String email) {
        // Create the fragment here, because onViewCreated reads the arguments without a null
        // check.
        ForgotPwdRequest fragment = new ForgotPwdRequest();
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        args.putString(ARG_EMAIL, email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(ForgotPwdPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_forgotpwd;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findView(R.id.acehand_et_account);
        emailEdit = (EditText) findView(R.id.acehand_et_email);
        codeEdit = (EditText) findView(R.id.acehand_et_code);
        passwordEdit = (EditText) findView(R.id.acehand_et_password);
        sendCodeButton = (Button) findView(R.id.acehand_btn_send_code);
        submitButton = (Button) findView(R.id.acehand_btn_submit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_forgot_password);
        accountEdit.setText(getArguments().getString(ARG_USER_NAME));
        emailEdit.setText(getArguments().getString(ARG_EMAIL));
        sendCodeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Gates both buttons before either is identified.
            if (isFastClick()) return;
            if (v == sendCodeButton) {
                // Fields are read at click time, so the code request uses the name and e-mail
                // typed at that moment, not the pre-filled values.
                presenter.sendCode(getText(accountEdit), getText(emailEdit));
            } else if (v == submitButton) {
                // All four fields go over as typed; the presenter, not the view, checks for empty
                // values.
                presenter.resetPassword(getText(accountEdit), getText(emailEdit),
                        getText(codeEdit), getText(passwordEdit));
            }
        }
    };

    public void setLoading(boolean active) {
        // Shows the please-wait text while a request runs; the presenter dismisses it in both
        // callbacks.
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    /**
     * Back to the login page, the same way as the back button.
     */
    public void back() {
        // Goes through the activity's back handling instead of removing the fragment directly; the
        // presenter calls this only after a successful reset.
        activity.onBackPressed();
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
