/*
 * Singleton that posts the device identifiers to ServerConfig.getH5Url() + "device", with explicit
 * app key, secret and channel instead of a config, through ReportClient.
 */
package com.lanrenia.sdk.report;

import com.lanrenia.sdk.config.ServerConfig;

/**
 * Reports of type 103, posted under ServerConfig.getH5Url().
 */
public class H5Reporter {

    private static final H5Reporter instance = new H5Reporter();

    public static H5Reporter getInstance() {
        return instance;
    }

    private H5Reporter() {
    }

    public void reportDeviceInfo(String appKey, String appSecret, String deviceUuid, String channel, String imei, String mac, String androidId) {
        // Channel comes before deviceUuid in ReportClient's argument order.
        ReportClient.post(ServerConfig.getH5Url() + "device", appKey, appSecret, channel, deviceUuid,
                "imei", imei, "mac", mac, "androidId", androidId);
    }
}
