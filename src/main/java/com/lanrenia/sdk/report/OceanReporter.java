/*
 * Singleton that sends one report per event to the Ocean server, the event name being appended to
 * ServerConfig.getOceanUrl() as the path. Each method passes the config and device UUID with its
 * own name, value pairs to ReportClient, which signs, posts on a new thread and logs the answer.
 * Steps and types are plain strings chosen by the caller, as noted on the methods. A null value
 * drops that field from the form.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.analytics.AnalyAgent.AnalyConfig;
import com.lanrenia.sdk.config.ServerConfig;

/**
 * Reports of type 104, posted under ServerConfig.getOceanUrl().
 */
public class OceanReporter {

    /**
     * Made eagerly when the class loads; the class keeps no state.
     */
    private static final OceanReporter instance = new OceanReporter();

    public static OceanReporter getInstance() {
        return instance;
    }

    private OceanReporter() {
    }

    private static String url(String event) {
        return ServerConfig.getOceanUrl() + event;
    }

    public void reportDeviceInfo(AnalyConfig config, String deviceUuid, String imei, String mac, String androidId) {
        ReportClient.post(url("device"), config, deviceUuid, "imei", imei, "mac", mac, "androidId", androidId);
    }

    /**
     * step "1" = login start, "2" = login end.
     */
    public void reportLogin(AnalyConfig config, String deviceUuid, String gameId, String platformId, String step, String country) {
        // A null country simply leaves the field out.
        ReportClient.post(url("login"), config, deviceUuid, "gameId", gameId, "platformId", platformId,
                "step", step, "country", country);
    }

    public void reportRegister(AnalyConfig config, String deviceUuid, String gameId, String platformId, String step) {
        // step is passed through as given; nothing checks it.
        ReportClient.post(url("register"), config, deviceUuid, "gameId", gameId, "platformId", platformId, "step", step);
    }

    /**
     * type "1" = pay start, "2" = order end, "google"/"facebook" = those logins.
     */
    public void reportTypedEvent(AnalyConfig config, String deviceUuid, String gameId, String platformId, String type) {
        ReportClient.post(url("event"), config, deviceUuid, "gameId", gameId, "platformId", platformId, "type", type);
    }

    public void reportOrderCreate(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("order"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportPurchase(AnalyConfig config, String deviceUuid, String gameId, String platformId) {
        ReportClient.post(url("purchase"), config, deviceUuid, "gameId", gameId, "platformId", platformId);
    }

    public void reportEventDetail(AnalyConfig config, String deviceUuid, String gameId, String event, String platformUid,
                                  String gender, String age, String label, String remark) {
        ReportClient.post(url("detail"), config, deviceUuid, "gameId", gameId, "event", event, "platformUid", platformUid,
                "gender", gender, "age", age, "label", label, "remark", remark);
    }

    public void reportEventWithAmount(AnalyConfig config, String gameId, String event, String platformUid, String age,
                                      String label, String remark) {
        // Sends no device UUID, so the sign covers only app key and secret.
        ReportClient.post(url("amount"), config, null, "gameId", gameId, "event", event, "platformUid", platformUid,
                "age", age, "label", label, "remark", remark);
    }

    public void reportStatus(AnalyConfig config, String deviceUuid, int days, String roleLv) {
        // days goes as its decimal text, e.g. 30 becomes "30".
        ReportClient.post(url("status"), config, deviceUuid, "days", String.valueOf(days), "roleLv", roleLv);
    }
}
