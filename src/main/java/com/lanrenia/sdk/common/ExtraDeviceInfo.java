/*
 * Returns the device model and OS release straight from the Build constants.
 */
package com.lanrenia.sdk.common;

import android.content.Context;
import android.os.Build;

public class ExtraDeviceInfo {

    public static String getPhoneModel(Context context) {
        return Build.MODEL;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }
}
