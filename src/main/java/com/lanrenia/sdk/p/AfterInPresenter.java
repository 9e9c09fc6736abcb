/*
 * Finishes a login for AfterInRequest. On success, start greets the user, saves the session,
 * records an analytics event chosen by login type and lets the view end the login, in that order.
 * On failure the view shows the message and asks the host for the login page.
 */
package com.lanrenia.sdk.p;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.analytics2.AnalyticsManager;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.login.AfterInRequest;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.SessionRepository;
import com.lanrenia.sdk.repository.SimpleRepository;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link AfterInRequest}: loads the user who just logged in, saves the session and
 * tracks the login.
 */
public class AfterInPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final SessionRepository sessionRepository;
    private final SimpleRepository configRepository;
    private final AfterInRequest view;

    public AfterInPresenter(@NonNull UserRepository userRepository,
                            @NonNull SessionRepository sessionRepository,
                            @NonNull SimpleRepository configRepository,
                            @NonNull AfterInRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.sessionRepository = Preconditions.checkNotNull(sessionRepository);
        this.configRepository = Preconditions.checkNotNull(configRepository);
        this.view = Preconditions.checkNotNull(view);

        // Binds itself to the view; this must happen before the view's onViewCreated calls start.
        this.view.setPresenter(this);
    }

    public void start(final int loginType) {
        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // A late answer for a fragment that is no longer added is dropped, since its views
                // and strings need the activity.
                if (!view.isAdded()) return;
                view.showWelcome(data.getUserName());
                // Saved before finishLogin, so the session exists by the time the game's login
                // notifier fires.
                sessionRepository.save(data);
                track(loginType, data);
                view.finishLogin(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.showLoginFailed(message);
            }
        });
    }

    /**
     * Only types 1 and 3 have their own events; every other value, including 2 for account and 4
     * for token, is tracked as an account login. For example, a token re-entry with type 4 calls
     * trackAccountLogin.
     */
    private void track(int loginType, UserInfo user) {
        AnalyticsManager analytics = AnalyticsManager.getInstance();
        if (loginType == 1) {
            analytics.trackVisitorLogin(user.getUserID(), user.getUserName());
        } else if (loginType == 3) {
            analytics.trackAccountRegister(user.getUserID(), user.getUserName());
        } else {
            analytics.trackAccountLogin(user.getUserID(), user.getUserName());
        }
    }
}
