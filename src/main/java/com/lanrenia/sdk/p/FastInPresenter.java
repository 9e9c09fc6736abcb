/*
 * Drives the welcome-back screen. start loads the stored user only to show its name, and
 * tokenLogin re-enters with the saved token. Either failure sends the view to the login page, and
 * a token success opens the after-login step.
 */
package com.lanrenia.sdk.p;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link FastInRequest}: shows the stored user and logs in again with its token.
 */
public class FastInPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final FastInRequest view;

    public FastInPresenter(@NonNull UserRepository userRepository, @NonNull FastInRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.view = Preconditions.checkNotNull(view);

        // Binds itself to the view; FastInRequest can call start from onViewCreated only once this
        // has run.
        this.view.setPresenter(this);
    }

    public void start() {
        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // Every callback here checks isAdded first because the repository may answer after
                // the fragment has left its activity.
                if (!view.isAdded()) return;
                view.showUserName(data.getUserName());
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // No stored session to enter with.
                if (!view.isAdded()) return;
                view.openLogin();
            }
        });
    }

    public void tokenLogin() {
        view.setLoading(true);
        userRepository.tokenLogin(new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                view.openAfterIn();
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.setLoading(false);
                // Both the message and the login page are shown, so a rejected token leaves the
                // user at the full login.
                view.showTip(message);
                view.openLogin();
            }
        });
    }
}
