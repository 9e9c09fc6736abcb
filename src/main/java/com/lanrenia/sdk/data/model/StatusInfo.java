/*
 * Plain data holder for a status record: an id, app id and name, several integer status flags and
 * an overall status. It has no logic; string fields start as null and integers as 0 until set.
 */
package com.lanrenia.sdk.data.model;

public class StatusInfo {

    private String id;
    private String appid;
    private String appname;
    private int defaultStatus;
    private int trialStatus;
    private int phoneStatus;
    private int unameStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public int getDefaultStatus() {
        return defaultStatus;
    }

    public void setDefaultStatus(int defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    public int getTrialStatus() {
        return trialStatus;
    }

    public void setTrialStatus(int trialStatus) {
        this.trialStatus = trialStatus;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public int getUnameStatus() {
        return unameStatus;
    }

    public void setUnameStatus(int unameStatus) {
        this.unameStatus = unameStatus;
    }

    /**
     * Declared apart from the other flags but works the same, defaulting to 0.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
