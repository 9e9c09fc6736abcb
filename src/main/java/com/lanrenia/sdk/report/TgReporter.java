/*
 * Sends statistics reports through one shared instance. Each method builds its address by
 * appending an event name to ServerConfig.getStatsUrl(). It then hands ReportClient.post the app
 * key, the secret, the channel, the device id and then alternating field names and values. No
 * state is kept between calls.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

/**
 * Reports of type 102, posted under ServerConfig.getStatsUrl().
 */
public class TgReporter {

    /**
     * Created when the class loads; the private constructor leaves this as the only instance.
     */
    private static final TgReporter instance = new TgReporter();

    public static TgReporter getInstance() {
        return instance;
    }

    private TgReporter() {
    }

    /**
     * Nothing is put between base and name: for "device" the address is the stats URL followed
     * directly by "device".
     */
    private static String url(String event) {
        return ServerConfig.getStatsUrl() + event;
    }

    public void reportDeviceInfo(String appKey, String appSecret, String deviceUuid, String channel, String imei, String mac, String androidId) {
        ReportClient.post(url("device"), appKey, appSecret, channel, deviceUuid,
                "imei", imei, "mac", mac, "androidId", androidId);
    }

    /**
     * Two free values: the phone model and system version after the device report, the game and
     * platform ids at a pay start.
     */
    public void reportDetail(String appKey, String appSecret, String deviceUuid, String channel, String data1, String data2) {
        ReportClient.post(url("detail"), appKey, appSecret, channel, deviceUuid, "data1", data1, "data2", data2);
    }

    public void reportPurchase(String appKey, String appSecret, String deviceUuid, String channel, String gameId, String platformId) {
        ReportClient.post(url("purchase"), appKey, appSecret, channel, deviceUuid,
                "gameId", gameId, "platformId", platformId);
    }

    public void reportEvent(String appKey, String appSecret, String deviceUuid, String channel, String gameId, String event, String platformUid, String age) {
        ReportClient.post(url("event"), appKey, appSecret, channel, deviceUuid,
                "gameId", gameId, "event", event, "platformUid", platformUid, "age", age);
    }

    /**
     * Passes null for both the channel and the device id; the five values follow as name/value
     * pairs.
     */
    public void reportEventWithAmount(String appKey, String appSecret, String gameId, String event, String platformUid, String label, String remark) {
        ReportClient.post(url("amount"), appKey, appSecret, null, null,
                "gameId", gameId, "event", event, "platformUid", platformUid, "label", label, "remark", remark);
    }
}
