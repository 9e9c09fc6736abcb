/*
 * Picks the page EmptyFragment shows from the destination string, and closes the screen when the
 * activation activity is cancelled. navigate starts an async user info load, whose result lands in
 * userInfo, and then chooses the page without waiting for it.
 */
package com.lanrenia.sdk.android.app;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.SimpleRepository;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.util.Logger;

public class EmptyPresenter implements FragmentContract.Presenter {

    /**
     * Set by EmptyFragment right before navigate reads it.
     */
    public String destination = "";
    /**
     * Null until a user info load succeeds; navigate does not wait for it.
     */
    public UserInfo userInfo;

    private final UserRepository userRepository;
    private final SimpleRepository configRepository;
    private final FragmentContract.View view;

    public EmptyPresenter(@NonNull UserRepository userRepository,
                          @NonNull SimpleRepository configRepository,
                          @NonNull FragmentContract.View view) {
        this.userRepository = userRepository;
        this.configRepository = configRepository;
        this.view = view;

        this.view.setPresenter(this);
    }

    public void handleResult(int requestCode, int resultCode) {
        // the active page was left without completing
        if (requestCode == 1002 && resultCode != Activity.RESULT_OK && resultCode == Activity.RESULT_CANCELED) {
            // The check comes down to resultCode == RESULT_CANCELED (0), since that value already
            // differs from RESULT_OK (-1). Code 1002 with result 0 closes the screen, and with -1
            // it does not.
            view.closeSelf();
        }
    }

    /**
     * The user info load is only started, not awaited, so the page choice below does not depend on
     * it. No loading UI is shown while it runs.
     */
    public void navigate() {
        //check login
        fetchUserInfo(false, false);

        // start navigate
        if ("BrowserFragment".equals(destination)) {
            view.showBrowser();
        } else if ("InitFragment".equals(destination)) {
            view.showScene("SCENE_NORMAL");
        } else if ("DESTINATION_UPGRADE".equals(destination)) {
            view.showScene("SCENE_CHECKUP");
        } else if ("PayFragment".equals(destination)) {
            view.showPay();
        } else {
            Logger.error("unknown destination url");
        }
    }

    public void fetchUserInfo(boolean forceUpdate, final boolean showLoadingUI) {
        if (showLoadingUI) view.setLoading(true);
        if (forceUpdate) userRepository.refresh();
        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // A detached view means the fragment is gone, so the result is dropped.
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);
                userInfo = data;
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAttached()) return;
                if (showLoadingUI) view.setLoading(false);
            }
        });
    }
}
