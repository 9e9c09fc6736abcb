// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), not served: only what AnalyticsManager calls; no network.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** Tracked events, in order: "eventName {values}". */
    public static final List<String> trackedEvents = new CopyOnWriteArrayList<String>();

    private final String appsFlyerUID = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        return this;
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking devKey=" + devKey);
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
    }

    public String getAppsFlyerUID(Context context) {
        return appsFlyerUID;
    }

    public void setCollectIMEI(boolean collectIMEI) {
        Log.i(TAG, "setCollectIMEI " + collectIMEI);
    }

    /**
     * Only appends "name {values}" to trackedEvents and logs it, whereas the real library sends
     * the event to AppsFlyer's servers.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String entry = eventName + " " + eventValues;
        trackedEvents.add(entry);
        Log.i(TAG, "trackEvent " + entry);
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
    }
}
