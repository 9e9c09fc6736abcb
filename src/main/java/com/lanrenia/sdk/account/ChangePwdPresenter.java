/*
 * Validates the change-password form and sends the old and new passwords to the user repository,
 * driving the loading view and tips on ChangePwdRequest. On success the page goes back. On failure
 * it stays open with the returned message. Callbacks that arrive after the fragment is detached
 * change nothing.
 */
package com.lanrenia.sdk.account;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link ChangePwdRequest}: changes the password of the logged-in account.
 */
public class ChangePwdPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final ChangePwdRequest view;

    public ChangePwdPresenter(@NonNull UserRepository userRepository, @NonNull ChangePwdRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.view = Preconditions.checkNotNull(view);

        this.view.setPresenter(this);
    }

    public void changePassword(String oldPassword, String newPassword, String confirm) {
        // One tip covers both the old and the new password, so it does not say which field is
        // empty.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
            view.showTipRes(R.string.acehand_account_password_empty);
            return;
        }
        // The confirmation is checked only against the new password. For example, old "a", new "b"
        // and confirm "c" stops here with the mismatch tip and sends no request.
        if (!newPassword.equals(confirm)) {
            view.showTipRes(R.string.acehand_account_password_mismatch);
            return;
        }
        view.setLoading(true);
        userRepository.changePassword(oldPassword, newPassword, new DataCallback.Callback<EmptyInfo>() {
            @Override
            public void onDataLoaded(String message, EmptyInfo data) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTipRes(R.string.acehand_account_password_changed);
                // The success tip is shown before back, so it appears just as the page leaves.
                view.back();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // A wrong old password keeps the page open.
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTip(message);
            }
        });
    }
}
