package com.lanrenia.sdk.ag;

import android.content.Context;
import android.text.format.DateUtils;

import com.lanrenia.sdk.util.PreferenceHelper;

/**
 * The login state, kept in preferences so it survives restarts.
 */
public class StringUtils {

    private static final String KEY_LOGGED_IN = "yxkj_isLoggedIn";

    private static long lastLogoutTime;

    public static boolean isLoggedIn(Context context) {
        return PreferenceHelper.getBoolean(context, KEY_LOGGED_IN, false);
    }

    public static void setLoggedIn(Context context) {
        PreferenceHelper.putBoolean(context, KEY_LOGGED_IN, true);
    }

    /**
     * Logs out; the next login shows the choose page (InitFragment resets the flag at the next
     * start).
     */
    public static void clearLogin(Context context) {
        PreferenceHelper.putBoolean(context, KEY_LOGGED_IN, false);
        PreferenceHelper.put(context, "yxkj_restartAppToSwitchAccount", 1);
    }

    /**
     * True for a logout call within 500 ms of the previous one.
     */
    public static boolean isLogoutBusy() {
        long time = System.currentTimeMillis();
        long duration = time - lastLogoutTime;
        lastLogoutTime = time;
        return 0 < duration && duration < 500;
    }

    /**
     * True while the activation tip was shown less than an hour ago.
     */
    public static boolean isSafetyTipShown(Context context) {
        long shownAt = PreferenceHelper.getLong(context, "yxkj_tsSafetyTips", 0);
        return System.currentTimeMillis() - shownAt < DateUtils.HOUR_IN_MILLIS;
    }
}
