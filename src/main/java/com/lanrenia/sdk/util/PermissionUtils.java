package com.lanrenia.sdk.util;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when there is at least one result and every result is granted.
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
