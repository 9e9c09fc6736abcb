/*
 * Fingerprints the signing certificate that the package manager reports for this app. Any failure
 * falls back to the value the caller gives.
 */
package com.lanrenia.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanrenia.sdk.util.PackageUtils;

public class AppSignature {

    /**
     * Lowercase hex MD5 of the app's first signing certificate, or defaultValue when there is none.
     */
    public static String getSignatureFor(Context context, String defaultValue) {
        try {
            // Looks up the app's own package, so the package name always comes from the given
            // context.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return defaultValue;
            }
            return PackageUtils.md5Hex(signatures[0].toByteArray());
        } catch (Exception e) {
            // Any exception, such as a failed package lookup, returns defaultValue instead of
            // propagating.
            return defaultValue;
        }
    }
}
