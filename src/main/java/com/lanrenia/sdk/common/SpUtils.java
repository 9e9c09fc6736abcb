/*
 * Reads and writes string values in one private SharedPreferences file, named by prefsName.
 */
package com.lanrenia.sdk.common;

import android.content.Context;

/**
 * String values in the SharedPreferences file named prefsName.
 */
public class SpUtils {

    /**
     * Public and mutable: changing it makes every later call use a different preferences file.
     */
    public static String prefsName = "YXKJ_CPS_PREFS";

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background. A getString right after still sees the new value
        // in memory.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
