/*
 * Logs in with name and password for LoginRequest. Empty fields get a tip and no request.
 * Otherwise the repository is called under a waiting dialog, and the result either opens the
 * after-login step or shows the server message.
 */
package com.lanrenia.sdk.p;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.R;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link LoginRequest}: checks the fields and logs in with name and password.
 */
public class LoginPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final LoginRequest view;

    public LoginPresenter(@NonNull UserRepository userRepository, @NonNull LoginRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.view = Preconditions.checkNotNull(view);

        // Binds itself to the view so that the view's login button can reach it.
        this.view.setPresenter(this);
    }

    public void login(String userName, String password) {
        // Name is checked before password, so when both are empty only the name tip shows.
        if (TextUtils.isEmpty(userName)) {
            view.showTipRes(R.string.acehand_account_name_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            view.showTipRes(R.string.acehand_account_password_empty);
            return;
        }
        view.setLoading(true);
        userRepository.login(userName, password, new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // Dropped when the fragment has left its activity, because its views and strings
                // would no longer be usable.
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.openAfterIn();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.showTip(message);
            }
        });
    }
}
