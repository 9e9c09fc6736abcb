/*
 * Collects device identifiers. Each getter wraps its system lookup in a catch-all, and nonNull
 * turns a null result into "". The UUID is the only generated value, and it is kept in SpUtils
 * preferences so it stays stable across calls.
 */
package com.lanrenia.sdk.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device identifiers. Each returns "" when the device gives nothing or a permission is missing.
 */
public class DeviceInfo {

    /**
     * Preference key under which the generated UUID is stored.
     */
    private static final String KEY_UUID = "YXKJ_DEVICE_UUID";

    /**
     * Generated once and kept in the preferences; later calls return the same value.
     */
    public static String generateUuid(Context context) {
        String uuid = SpUtils.getString(context, KEY_UUID, "");
        // A missing value, on the first call or after app data is cleared, creates and stores a
        // new random UUID.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SpUtils.putString(context, KEY_UUID, uuid);
        }
        return uuid;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a missing permission ends in the catch and gives "".
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The WifiManager is fetched from the application context, not from the given context.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns a null result into "", so callers never receive null.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
