// Stand-in for the Adjust attribution SDK (com.adjust.sdk), not served: only what AnalyticsManager calls; no network.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    static final String TAG = "Adjust";

    /** Tracked events, in order: "eventToken {callback parameters}". */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<String>();

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel + " delayStart=" + config.delayStart);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        String entry = event.eventToken + " " + event.callbackParameters;
        trackedEvents.add(entry);
        Log.i(TAG, "trackEvent " + entry + " orderId=" + event.orderId + " revenue=" + event.revenue + " " + event.currency);
    }

    /** No Google ad id on this device: the callback gets null. */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        onDeviceIdsRead.onGoogleAdIdRead(null);
    }

    public static String getAmazonAdId(Context context) {
        return null;
    }

    public static String getAdid() {
        return null;
    }
}
