/*
 * User centre page. It hides the activate button, asks PersonalPresenter to load the user, then
 * shows the name and reveals the activate button only for a tourist account. Each action button
 * sends its own message list to the listener. The first string names the page to open, and later
 * strings carry flags or a scene. The switch button instead logs out through the SDK and cancels
 * the page's result.
 */
package com.lanrenia.sdk.account;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.lanrenia.android.app.ListenableFragment;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.base.BaseView;
import com.lanrenia.sdk.data.model.UserInfo;

/**
 * The user centre: the account name and the account actions.
 */
public class PersonalRequest extends ListenableFragment implements BaseView<PersonalPresenter> {

    private PersonalPresenter presenter;
    private TextView nameText;
    private Button activeButton, bindEmailButton, changePwdButton, giftbagButton, helpButton, switchButton;

    public static PersonalRequest newInstance() {
        return new PersonalRequest();
    }

    @Override
    public void setPresenter(PersonalPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.acehand_fragment_personal;
    }

    @Override
    protected void initViews() {
        nameText = (TextView) findView(R.id.acehand_tv_name);
        activeButton = (Button) findView(R.id.acehand_btn_active);
        bindEmailButton = (Button) findView(R.id.acehand_btn_bind_email);
        changePwdButton = (Button) findView(R.id.acehand_btn_change_pwd);
        giftbagButton = (Button) findView(R.id.acehand_btn_giftbag);
        helpButton = (Button) findView(R.id.acehand_btn_help);
        switchButton = (Button) findView(R.id.acehand_btn_switch);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.acehand_title_user_center);
        // Hidden until showUser decides, so a named account never shows it while the user is still
        // loading.
        activeButton.setVisibility(View.GONE);
        activeButton.setOnClickListener(clickListener);
        bindEmailButton.setOnClickListener(clickListener);
        changePwdButton.setOnClickListener(clickListener);
        giftbagButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        // Started last, after every listener is set, so a quick answer from the repository finds
        // every view ready.
        presenter.start();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFastClick()) return;
            if (v == activeButton) {
                // Opened in the normal scene, so after a successful activation ActiveRequest
                // returns to this page through the listener instead of setting RESULT_OK.
                listener.onInteraction("ActiveFragment", "1", "SCENE_NORMAL");
            } else if (v == bindEmailButton) {
                // The normal scene makes BindEmailRequest leave by going back after a successful
                // bind.
                listener.onInteraction("BindEmailFragment", "1", "SCENE_NORMAL", "1");
            } else if (v == changePwdButton) {
                listener.onInteraction("ChangePwdFragment", "1");
            } else if (v == giftbagButton) {
                listener.onInteraction("GiftbagFragment", "1", "1");
            } else if (v == helpButton) {
                listener.onInteraction("HelpFragment", "1");
            } else if (v == switchButton) {
                // The logout runs before the result is cancelled, so the account is already signed
                // out by then.
                AcehandSDK.getInstance().logout(activity);
                cancelResult();
            }
        }
    };

    public void showUser(UserInfo user) {
        // A tourist's name is formatted into the guest string resource, while a named account
        // shows its user name as is.
        nameText.setText(user.isTourist()
                ? getString(R.string.acehand_account_guest_, user.getUserName()) : user.getUserName());
        // Only a tourist account can be activated.
        activeButton.setVisibility(user.isTourist() ? View.VISIBLE : View.GONE);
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
