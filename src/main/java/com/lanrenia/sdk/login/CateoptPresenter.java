/*
 * Runs the tourist login for the choose page. It shows a waiting dialog, calls the user
 * repository, and then either opens the after-login step with login type 1 or shows the server's
 * message. Building it binds it to the view, so it must exist before any button is clicked.
 */
package com.lanrenia.sdk.login;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.SessionRepository;
import com.lanrenia.sdk.repository.StatusLoader;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link CateoptRequest}: the tourist login. Log in and register are plain page switches
 * done by the view.
 */
public class CateoptPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final StatusLoader statusLoader;
    private final SessionRepository sessionRepository;
    private final CateoptRequest view;

    public CateoptPresenter(@NonNull UserRepository userRepository,
                            @NonNull StatusLoader statusLoader,
                            @NonNull SessionRepository sessionRepository,
                            @NonNull CateoptRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.statusLoader = Preconditions.checkNotNull(statusLoader);
        this.sessionRepository = Preconditions.checkNotNull(sessionRepository);
        this.view = Preconditions.checkNotNull(view);

        // Wires the presenter into the view here, so constructing the presenter is all the setup a
        // caller needs.
        this.view.setPresenter(this);
    }

    public void touristLogin() {
        view.setLoading(true);
        userRepository.touristLogin(new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // The repository answers later. If the fragment has left its activity, touching it
                // (for example getString in setLoading) would throw, so the result is dropped.
                if (!view.isAdded()) return;
                view.setLoading(false);
                // 1 is the tourist type in AfterInRequest's numbering and selects the visitor
                // analytics event.
                view.openAfterIn(1);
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
