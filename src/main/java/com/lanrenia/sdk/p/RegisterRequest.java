/*
 * Register screen fragment. newInstance stores a user name in the arguments, and onViewCreated
 * puts it into the account field, sets the title and hooks the terms link and the register button
 * to one click listener. A register click passes name, password and confirmation to the presenter,
 * which does all the checks. The terms link asks the host to open a browser fragment on the
 * server's terms page. setLoading and openAfterIn let the presenter show progress and move on once
 * the account exists.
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
import com.lanrenia.sdk.config.ServerConfig;

/**
 * Register a new account with name and password; links to the terms of service.
 */
public class RegisterRequest extends ListenableFragment implements BaseView<RegisterPresenter> {

    /**
     * Key of the user name in the fragment arguments.
     */
    private static final String ARG_USER_NAME = "ARG_USER_NAME";

    private RegisterPresenter presenter;
    private EditText accountEdit, passwordEdit, confirmEdit;
    private TextView termsText;
    private Button registerButton;

    /**
     * userName fills the account field.
     */
    public static RegisterRequest newInstance(String userName) {
        RegisterRequest fragment = new RegisterRequest();
        Bundle args = new Bundle();
        args.putString(ARG_USER_NAME, userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(RegisterPresenter presenter) {
        // Fails at once on null instead of at the first register click.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_register;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findView(R.id.acehand_et_account);
        passwordEdit = (EditText) findView(R.id.acehand_et_password);
        confirmEdit = (EditText) findView(R.id.acehand_et_confirm);
        termsText = (TextView) findView(R.id.acehand_tv_terms);
        registerButton = (Button) findView(R.id.acehand_btn_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_register);
        // getArguments is set only by newInstance, so the fragment must be made through it; a null
        // user name leaves the field empty.
        accountEdit.setText(getArguments().getString(ARG_USER_NAME));
        termsText.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that isFastClick reports as fast is dropped, so a double tap does not
            // register twice.
            if (isFastClick()) return;
            if (v == registerButton) {
                presenter.register(getText(accountEdit), getText(passwordEdit), getText(confirmEdit));
            } else if (v == termsText) {
                // The terms URL is the SDK server base plus "terms.html", so the base must end
                // where a file name can follow.
                listener.onInteraction("BrowserFragment", getString(R.string.acehand_account_terms),
                        ServerConfig.getSdkUrl() + "terms.html", "1", "0");
            }
        }
    };

    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void openAfterIn() {
        // Same request as after a login, but with "3" as the last value instead of "2".
        listener.onInteraction("AfterInFragment", "0", "3");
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
