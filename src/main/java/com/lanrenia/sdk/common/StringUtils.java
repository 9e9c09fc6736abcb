package com.lanrenia.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.lanrenia.sdk.analytics.AnalyAgent;

public class StringUtils {

    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * Reports go out only for a logged-in user, once analytics has stored the device id.
     */
    public static boolean isReportEnabled(Context context) {
        return com.lanrenia.sdk.ag.StringUtils.isLoggedIn(context)
                && isNotEmpty(AnalyAgent.getDeviceUuid(context));
    }
}
