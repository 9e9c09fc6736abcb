package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.ag.StringUtils;
import com.lanrenia.sdk.data.model.UserInfo;

/**
 * The login session: the current user (kept by UserRepository) and the logged-in flag.
 */
public class SessionRepository {

    private final Context context;
    private final UserRepository userRepository;

    public SessionRepository(Context context, UserRepository userRepository) {
        this.context = context;
        this.userRepository = userRepository;
    }

    public void save(UserInfo user) {
        userRepository.store(user);
        StringUtils.setLoggedIn(context);
    }
}
