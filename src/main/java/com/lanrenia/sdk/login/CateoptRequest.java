/*
 * Choose-page fragment whose three buttons share one click listener. Tourist goes to
 * CateoptPresenter, while log in and register go straight to the host listener by page name. The
 * presenter calls back setLoading and openAfterIn with the tourist result.
 */
package com.lanrenia.sdk.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BaseView;

/**
 * The choose page: play as tourist, log in or register.
 */
public class CateoptRequest extends ListenableFragment implements BaseView<CateoptPresenter> {

    private CateoptPresenter presenter;
    private Button guestButton, loginButton, registerButton;

    public static CateoptRequest newInstance() {
        return new CateoptRequest();
    }

    @Override
    public void setPresenter(CateoptPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_cateopt;
    }

    @Override
    protected void initViews() {
        guestButton = (Button) findView(R.id.acehand_btn_guest);
        loginButton = (Button) findView(R.id.acehand_btn_login);
        registerButton = (Button) findView(R.id.acehand_btn_register);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_account);
        guestButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    /**
     * The field initializer runs when the fragment is constructed, before onViewCreated attaches
     * it. Identity checks against the button fields tell the three buttons apart.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked before the button is identified, so it gates all three buttons alike.
            if (isFastClick()) return;
            if (v == guestButton) {
                presenter.touristLogin();
            } else if (v == loginButton) {
                listener.onInteraction("LoginFragment", "1");
            } else if (v == registerButton) {
                // Unlike the login call, register passes a third argument, an empty string.
                listener.onInteraction("RegisterFragment", "1", "");
            }
        }
    };

    public void setLoading(boolean active) {
        // true shows a waiting dialog with the please-wait text and false dismisses it.
        // CateoptPresenter sets true before its request and false in both callbacks.
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void openAfterIn(int loginType) {
        // The login type goes over as text in the third argument; CateoptPresenter passes 1 for a
        // tourist.
        listener.onInteraction("AfterInFragment", "0", String.valueOf(loginType));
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
