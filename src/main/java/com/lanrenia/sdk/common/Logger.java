package com.lanrenia.sdk.common;

import android.util.Log;

import com.lanrenia.sdk.config.ServerConfig;

/**
 * Analytics log. Writes a message only when its level is at or above the set level
 * (android.util.Log levels).
 */
public class Logger {

    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void logDebug(String msg) {
        if (logLevel <= Log.DEBUG) {
            Log.d(ServerConfig.cpsTag, msg);
        }
    }

    public static void logInfo(String msg) {
        if (logLevel <= Log.INFO) {
            Log.i(ServerConfig.cpsTag, msg);
        }
    }

    public static void logWarn(String msg) {
        if (logLevel <= Log.WARN) {
            Log.w(ServerConfig.cpsTag, msg);
        }
    }
}
