/*
 * Form page with name, password and confirmation fields. Its submit button passes the three texts
 * to the ActivePresenter set through setPresenter. The presenter must be attached before the view
 * is created, because onViewCreated registers a click handler that calls it. After a successful
 * activation, the scene tag in the arguments decides the exit. The guide scene sets RESULT_OK, and
 * any other scene asks the listener for the personal page.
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
 * Activate a tourist account with a name and password. In the guide scene ("SCENE_GUIDE") the
 * page runs in its own activity, which a successful activation closes with RESULT_OK.
 */
public class ActiveRequest extends ListenableFragment implements BaseView<ActivePresenter> {

    /**
     * The key under which newInstance stores the scene tag and onActivated reads it back.
     */
    private static final String ARG_SCENETAG = "ARG_SCENETAG";

    private ActivePresenter presenter;
    private EditText accountEdit, passwordEdit, confirmEdit;
    private Button submitButton;

    /**
     * The tag goes into the fragment arguments so it survives the fragment being recreated. A null
     * tag behaves like any non-guide scene.
     */
    public static ActiveRequest newInstance(String sceneTag) {
        ActiveRequest fragment = new ActiveRequest();
        Bundle args = new Bundle();
        args.putString(ARG_SCENETAG, sceneTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setPresenter(ActivePresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_active;
    }

    @Override
    protected void initViews() {
        accountEdit = (EditText) findView(R.id.acehand_et_account);
        passwordEdit = (EditText) findView(R.id.acehand_et_password);
        confirmEdit = (EditText) findView(R.id.acehand_et_confirm);
        submitButton = (Button) findView(R.id.acehand_btn_submit);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_active);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early means no presenter call for this tap, so no request starts and
                // no loading dialog appears.
                if (isFastClick()) return;
                presenter.activate(getText(accountEdit), getText(passwordEdit), getText(confirmEdit));
            }
        });
    }

    /**
     * Called by the presenter around each request. getString needs an attached fragment, which the
     * presenter checks before it turns the loading off.
     */
    public void setLoading(boolean active) {
        if (active) showLoading(getString(R.string.acehand_please_waiting));
        else dismissLoading();
    }

    public void onActivated() {
        // Only the exact string SCENE_GUIDE takes the result path. Any other value, including a
        // missing one, goes to the personal page.
        if ("SCENE_GUIDE".equals(getArguments().getString(ARG_SCENETAG))) {
            setResultCode(Activity.RESULT_OK);
        } else {
            // SDKActivity's onInteraction passes these strings to its current nested fragment. The
            // first string names the page, and "0" is passed as its flag.
            listener.onInteraction("PersonalFragment", "0");
        }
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
