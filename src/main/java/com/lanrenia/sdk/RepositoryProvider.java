/*
 * Holds one lazily created instance of each repository in static fields and builds each one on the
 * application context. That way the caches never hold the Context that was passed in, which may be
 * an activity. Callers go through the provide methods, which return the cached instance once it
 * exists. The session repository is built with the same user repository these methods hand out.
 * clear drops every instance, so the next provide call builds fresh ones.
 */
package com.lanrenia.sdk;

import android.content.Context;

import com.lanrenia.sdk.repository.GiftbagRepository;
import com.lanrenia.sdk.repository.HelpRepository;
import com.lanrenia.sdk.repository.SessionRepository;
import com.lanrenia.sdk.repository.SimpleRepository;
import com.lanrenia.sdk.repository.StatusLoader;
import com.lanrenia.sdk.repository.UserRepository;
import com.lanrenia.sdk.repository.VerifyRepository;

/**
 * One instance of each repository, on the application context, until clear.
 */
public class RepositoryProvider {

    private static UserRepository userRepository;
    private static StatusLoader statusLoader;
    private static SessionRepository sessionRepository;
    private static SimpleRepository configRepository;
    private static VerifyRepository verifyRepository;
    private static GiftbagRepository giftbagRepository;
    private static HelpRepository helpRepository;

    /**
     * Shorthand for provideUserRepository; both return the same cached instance.
     */
    public static UserRepository get(Context context) {
        return provideUserRepository(context);
    }

    public static UserRepository provideUserRepository(Context context) {
        // Only the first call's context is used. Later calls ignore the argument and return the
        // cached instance.
        if (userRepository == null) userRepository = new UserRepository(context.getApplicationContext());
        return userRepository;
    }

    public static StatusLoader provideStatusRepository(Context context) {
        if (statusLoader == null) statusLoader = new StatusLoader(context.getApplicationContext());
        return statusLoader;
    }

    public static SessionRepository provideSessionRepository(Context context) {
        if (sessionRepository == null) {
            // Built through provideUserRepository, so asking for the session repository first also
            // creates and caches the user repository.
            sessionRepository = new SessionRepository(context.getApplicationContext(), provideUserRepository(context));
        }
        return sessionRepository;
    }

    public static SimpleRepository provideConfigRepository(Context context) {
        if (configRepository == null) configRepository = new SimpleRepository(context.getApplicationContext());
        return configRepository;
    }

    public static VerifyRepository provideVerifyRepository(Context context) {
        if (verifyRepository == null) verifyRepository = new VerifyRepository(context.getApplicationContext());
        return verifyRepository;
    }

    public static GiftbagRepository provideGiftRepository(Context context) {
        if (giftbagRepository == null) giftbagRepository = new GiftbagRepository(context.getApplicationContext());
        return giftbagRepository;
    }

    public static HelpRepository provideHelpRepository(Context context) {
        if (helpRepository == null) helpRepository = new HelpRepository(context.getApplicationContext());
        return helpRepository;
    }

    /**
     * A SessionRepository obtained before clear still refers to the old UserRepository. New
     * provide calls return new instances of both.
     */
    public static void clear() {
        userRepository = null;
        statusLoader = null;
        sessionRepository = null;
        configRepository = null;
        verifyRepository = null;
        giftbagRepository = null;
        helpRepository = null;
    }
}
