/*
 * Details of an offered app version, read from server JSON and exposed read-only.
 */
package com.lanrenia.sdk.data.model;

import org.json.JSONObject;

/**
 * A newer app version offered by the SDK server.
 */
public class UpgradeInfo {

    private String versionName;
    private String fileSize;
    private String updateTime;
    private String upgradeContent;
    private boolean forceUpdate;
    private String downloadUrl;
    private String fileName;

    /**
     * fileSize and updateTime are kept as the strings sent. A missing forceUpdate reads as false.
     */
    public static UpgradeInfo fromJson(JSONObject json) {
        UpgradeInfo info = new UpgradeInfo();
        info.versionName = json.optString("versionName");
        info.fileSize = json.optString("fileSize");
        info.updateTime = json.optString("updateTime");
        info.upgradeContent = json.optString("upgradeContent");
        info.forceUpdate = json.optBoolean("forceUpdate");
        info.downloadUrl = json.optString("downloadUrl");
        info.fileName = json.optString("fileName");
        return info;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpgradeContent() {
        return upgradeContent;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }
}
