/*
 * Change-password page. Its submit button reads the three fields and passes them to
 * ChangePwdPresenter.changePassword, which validates them and shows progress through setLoading.
 * After a success the presenter calls back, and the page leaves through the host activity's back
 * handling. The presenter must be set before onViewCreated, because the click handler built there
 * calls it.
 */
package com.lanrenia.sdk.account;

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
 * Change the password: the current one, the new one and its confirmation.
 */
public class ChangePwdRequest extends ListenableFragment implements BaseView<ChangePwdPresenter> {

    private ChangePwdPresenter presenter;
    private EditText oldPasswordEdit, passwordEdit, confirmEdit;
    private Button submitButton;

    /**
     * Takes no arguments, unlike the activation and e-mail pages, because its exit does not depend
     * on a scene tag.
     */
    public static ChangePwdRequest newInstance() {
        return new ChangePwdRequest();
    }

    @Override
    public void setPresenter(ChangePwdPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_changepwd;
    }

    @Override
    protected void initViews() {
        oldPasswordEdit = (EditText) findView(R.id.acehand_et_old_password);
        passwordEdit = (EditText) findView(R.id.acehand_et_password);
        confirmEdit = (EditText) findView(R.id.acehand_et_confirm);
        submitButton = (Button) findView(R.id.acehand_btn_submit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_change_password);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastClick()) return;
                // The order matters: old password, new password, then confirmation, matching
                // changePassword's parameters.
                presenter.changePassword(getText(oldPasswordEdit), getText(passwordEdit), getText(confirmEdit));
            }
        });
    }

    /**
     * Each true from the presenter is followed by a false in either callback, as long as the
     * fragment is still added.
     */
    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    /**
     * Back to the user centre, the same way as the back button.
     */
    public void back() {
        // Goes through the activity instead of removing the fragment directly, so the host's back
        // handling decides which page the user lands on.
        activity.onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is not consumed here.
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
