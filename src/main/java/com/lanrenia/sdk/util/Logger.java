/*
 * Static log front end: each call carries a priority, and a line prints under the one tag only
 * when that priority is at or above the adjustable level.
 */
package com.lanrenia.sdk.util;

import android.util.Log;

/**
 * SDK log lines, all under the tag "AcehandSDK". Lines below the level are dropped.
 */
public class Logger {

    public static final String TAG = "AcehandSDK";
    public static final String TAG_PREFIX = "[AcehandSDK]";

    /**
     * The default INFO drops debug and log lines. setLevel(Log.WARN) also drops info lines, while
     * Log.VERBOSE lets everything through.
     */
    private static int level = Log.INFO;

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void info(Object msg) {
        print(Log.INFO, msg);
    }

    public static void warn(Object msg) {
        print(Log.WARN, msg);
    }

    public static void error(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void log(Object msg) {
        print(Log.DEBUG, msg);
    }

    private static void print(int priority, Object msg) {
        if (priority >= level) {
            Log.println(priority, TAG, String.valueOf(msg));
        }
    }
}
