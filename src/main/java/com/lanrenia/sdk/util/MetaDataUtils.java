/*
 * Reads one value from the app's manifest meta-data by key.
 */
package com.lanrenia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MetaDataUtils {


    public static String getMetaData(Context context, String key) {
        PackageManager packageManager  = context.getPackageManager();
        String appPackageName = context.getPackageName();
        String result = null;

        try {
            // String.valueOf turns a missing key into the text "null", not a null reference.
            result = String.valueOf(packageManager.getApplicationInfo(appPackageName, PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }
}
