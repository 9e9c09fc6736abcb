/*
 * Gift bag entry built from a server JSON object by fromJson, with read-only getters.
 */
package com.lanrenia.sdk.data.model;

import org.json.JSONObject;

/**
 * A gift bag; cardCode is set once the user has received it (opened).
 */
public class GiftbagInfo {

    private String id;
    private String typeId;
    private String appname;
    private String content;
    private String cardCode;
    private boolean opened;

    /**
     * optString gives "" for a missing key and optBoolean gives false, so absent fields never
     * become null.
     */
    public static GiftbagInfo fromJson(JSONObject json) {
        GiftbagInfo info = new GiftbagInfo();
        info.id = json.optString("id");
        info.typeId = json.optString("typeId");
        info.appname = json.optString("appname");
        info.content = json.optString("content");
        info.cardCode = json.optString("cardCode");
        info.opened = json.optBoolean("opened");
        return info;
    }

    public String getId() {
        return id;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getAppname() {
        return appname;
    }

    public String getContent() {
        return content;
    }

    public String getCardCode() {
        return cardCode;
    }

    public boolean isOpened() {
        return opened;
    }
}
