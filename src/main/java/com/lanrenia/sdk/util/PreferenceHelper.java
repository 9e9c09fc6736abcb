/*
 * Thin static wrapper over one private SharedPreferences file: each put opens an editor and
 * applies a single value, and each get reads with a default.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings, kept in the preferences file "acehand_sdk".
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "acehand_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background without
        // waiting, so a get right after a put sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        // Same as putLong; a long argument picks this overload instead of the int one.
        putLong(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Missing keys give "" rather than null, so callers test the result with isEmpty.
        return prefs(context).getString(key, "");
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
