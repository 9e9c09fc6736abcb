/*
 * Singleton that sends one report per event to the third-party server, the event name being
 * appended to ServerConfig.getThirdPartyUrl() as the path. Every method hands the config's app
 * key, secret and channel plus the device UUID to ReportClient, which signs, encodes and posts on
 * its own thread and returns at once. A null field value is left out of the form rather than sent
 * empty.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.AnalyAgent.AnalyConfig;
import com.lanrenia.sdk.config.ServerConfig;

/**
 * Reports of type 101, posted under ServerConfig.getThirdPartyUrl().
 */
public class CpsReporter {

    /**
     * Made eagerly when the class loads; the class keeps no state.
     */
    private static final CpsReporter instance = new CpsReporter();

    public static CpsReporter getInstance() {
        return instance;
    }

    private CpsReporter() {
    }

    private static String url(String event) {
        // Example: a base ending in "/" plus "start" gives ".../start".
        return ServerConfig.getThirdPartyUrl() + event;
    }

    public void reportDeviceInfo(AnalyConfig config, String deviceUuid, String imei, String mac, String androidId) {
        ReportClient.post(url("device"), config, deviceUuid, "imei", imei, "mac", mac, "androidId", androidId);
    }

    public void reportStart(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("start"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportPayStart(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("pay"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportOrderCreate(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("order"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportPurchase(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("purchase"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportEvent(AnalyConfig config, String deviceUuid, String gameId, String event, String platformUid, String age) {
        ReportClient.post(url("event"), config, deviceUuid, "gameId", gameId, "event", event,
                "platformUid", platformUid, "age", age);
    }

    /**
     * Sends no device UUID, so the form has no deviceUuid field and the sign is taken over app key
     * and secret alone.
     */
    public void reportEventWithAmount(AnalyConfig config, String gameId, String event, String platformUid, String label, String remark) {
        ReportClient.post(url("amount"), config, null, "gameId", gameId, "event", event,
                "platformUid", platformUid, "label", label, "remark", remark);
    }

    public void reportStatus(AnalyConfig config, String deviceUuid, int days, String roleLv) {
        // days goes as its decimal text, e.g. 7 becomes "7".
        ReportClient.post(url("status"), config, deviceUuid, "days", String.valueOf(days), "roleLv", roleLv);
    }
}
