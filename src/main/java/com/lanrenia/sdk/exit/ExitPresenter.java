/*
 * Loads the current user for the exit page and keeps it in the public userInfo field, which
 * ExitFragment reads when the Exit button is pressed. The constructor binds this presenter to the
 * view. start loads the user without forcing a refresh and without showing a loading indicator.
 */
package com.lanrenia.sdk.exit;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Listens to user actions from the UI ({@link ExitFragment}), retrieves the data and updates the
 * UI as required.
 */

public class ExitPresenter implements ExitContract.Presenter {
    private final UserRepository userRepository;
    private final ExitContract.View view;

    /**
     * Stays null until a load succeeds, and is not cleared when a later load fails.
     */
    public UserInfo userInfo;

    public ExitPresenter(@NonNull UserRepository userRepository, @NonNull ExitContract.View view) {
        this.userRepository = Preconditions.checkNotNull(userRepository, "UserRepository cannot be null");
        this.view = Preconditions.checkNotNull(view, "ExitContract.View cannot be null!");

        this.view.setPresenter(this);
    }

    public void start() {
        loadUserInfo(false, false);
    }

    /**
     * forceUpdate makes the repository refresh before loading; showLoadingUI shows the view's
     * loading indicator for the length of the load.
     */
    public void loadUserInfo(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) {
            view.showLoading(true);
        }
        if (forceUpdate) {
            userRepository.refresh();
        }

        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // A result that arrives after the fragment is detached is dropped, so neither the
                // indicator nor userInfo is touched.
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
                userInfo = data;
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isViewAdded()) {
                    return;
                }
                if (showLoadingUI) {
                    view.showLoading(false);
                }
            }
        });
    }

}
