/*
 * Loads the current user when started and passes it to PersonalRequest, or shows the failure
 * message instead. Nothing is shown if the fragment is no longer added when the answer arrives.
 */
package com.lanrenia.sdk.account;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.base.BasePresenter;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.repository.DataCallback;
import com.lanrenia.sdk.repository.UserRepository;

/**
 * Behind {@link PersonalRequest}: loads the current user for the user centre.
 */
public class PersonalPresenter implements BasePresenter {

    private final UserRepository userRepository;
    private final PersonalRequest view;

    public PersonalPresenter(@NonNull UserRepository userRepository, @NonNull PersonalRequest view) {
        this.userRepository = Preconditions.checkNotNull(userRepository);
        this.view = Preconditions.checkNotNull(view);

        this.view.setPresenter(this);
    }

    /**
     * Called from the fragment's onViewCreated, so the user is loaded again each time the page's
     * view is built.
     */
    public void start() {
        userRepository.loadUserInfo(new DataCallback.UserInfoCallback() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                if (!view.isAdded()) return;
                view.showUser(data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (!view.isAdded()) return;
                view.showTip(message);
            }
        });
    }
}
