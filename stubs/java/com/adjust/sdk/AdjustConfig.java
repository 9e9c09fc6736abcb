// Stand-in for the Adjust attribution SDK (com.adjust.sdk), not served: only what AnalyticsManager calls; no network.
package com.adjust.sdk;

import android.content.Context;

/** The listeners are taken and dropped: this stand-in tracks nothing that would call them. */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    LogLevel logLevel;
    double delayStart;

    public AdjustConfig(Context context, String appToken, String environment, boolean allowSuppressLogLevel) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDelayStart(double delayStart) {
        this.delayStart = delayStart;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }

    public void setOnEventTrackingSucceededListener(OnEventTrackingSucceededListener listener) {
    }

    public void setOnEventTrackingFailedListener(OnEventTrackingFailedListener listener) {
    }

    public void setOnSessionTrackingSucceededListener(OnSessionTrackingSucceededListener listener) {
    }

    public void setOnSessionTrackingFailedListener(OnSessionTrackingFailedListener listener) {
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
    }
}
