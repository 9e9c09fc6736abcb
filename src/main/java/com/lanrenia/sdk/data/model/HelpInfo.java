/*
 * Contact details for customer service, read from JSON by fromJson and exposed through getters.
 */
package com.lanrenia.sdk.data.model;

import org.json.JSONObject;

/**
 * Customer service contacts shown on the help page.
 */
public class HelpInfo {

    private String qrcodeUrl;
    private String callphone;
    private String qq;
    private String qqGroup;
    private String weChat;
    private String serviceHours;

    /**
     * Missing keys come back as "", so the help page can show each field without null checks.
     */
    public static HelpInfo fromJson(JSONObject json) {
        HelpInfo info = new HelpInfo();
        info.qrcodeUrl = json.optString("qrcodeUrl");
        info.callphone = json.optString("callphone");
        info.qq = json.optString("qq");
        info.qqGroup = json.optString("qqGroup");
        info.weChat = json.optString("weChat");
        info.serviceHours = json.optString("serviceHours");
        return info;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getCallphone() {
        return callphone;
    }

    public String getQq() {
        return qq;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public String getWeChat() {
        return weChat;
    }

    public String getServiceHours() {
        return serviceHours;
    }
}
