/*
 * E-mail binding page whose two buttons share one click listener. The send-code button passes the
 * address to BindEmailPresenter.sendCode. The submit button passes the address and the code to
 * bindEmail. The presenter calls back into setLoading, the tip methods and onBound. onBound picks
 * the exit from the scene tag that newInstance stored in the arguments.
 */
package com.lanrenia.sdk.account;

import android.app.Activity;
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
 * Bind an e-mail address to the account with a code sent to it. In the guide scene
 * ("SCENE_GUIDE") a successful bind closes the activity with RESULT_OK, otherwise the page goes
 * back.
 */
public class BindEmailRequest extends ListenableFragment implements BaseView<BindEmailPresenter> {

    private static final String ARG_SCENETAG = "ARG_SCENETAG";
    private static final String ARG_FLAG = "ARG_FLAG";

    private BindEmailPresenter presenter;
    private EditText emailEdit, codeEdit;
    private Button sendCodeButton, submitButton;

    /**
     * Both values go into the fragment arguments, so they survive the fragment being recreated. A
     * null scene tag behaves like a non-guide scene in onBound.
     */
    public static BindEmailRequest newInstance(String sceneTag, String flag) {
        BindEmailRequest fragment = new BindEmailRequest();
        Bundle args = new Bundle();
        args.putString(ARG_SCENETAG, sceneTag);
        args.putString(ARG_FLAG, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(BindEmailPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_bindemail;
    }

    @Override
    protected void initViews() {
        emailEdit = (EditText) findView(R.id.acehand_et_email);
        codeEdit = (EditText) findView(R.id.acehand_et_code);
        sendCodeButton = (Button) findView(R.id.acehand_btn_send_code);
        submitButton = (Button) findView(R.id.acehand_btn_submit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_bind_email);
        sendCodeButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer, so it exists before onViewCreated registers it on both
     * buttons. Views are told apart by identity with the fields filled in by initViews.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFastClick()) return;
            // A click from any other view falls through both branches and does nothing.
            if (v == sendCodeButton) {
                presenter.sendCode(getText(emailEdit));
            } else if (v == submitButton) {
                presenter.bindEmail(getText(emailEdit), getText(codeEdit));
            }
        }
    };

    /**
     * Used by the presenter for both the code request and the bind request, so one waiting dialog
     * covers whichever one is running.
     */
    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void onBound() {
        // Only the exact string SCENE_GUIDE closes with RESULT_OK. Any other value, including a
        // missing tag, takes the back path.
        if ("SCENE_GUIDE".equals(getArguments().getString(ARG_SCENETAG))) {
            setResultCode(Activity.RESULT_OK);
        } else {
            // Back to the user centre, the same way as the back button.
            activity.onBackPressed();
        }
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
