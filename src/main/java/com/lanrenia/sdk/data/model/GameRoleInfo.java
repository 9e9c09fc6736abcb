/*
 * Mutable record of a game role that can be passed in a Parcel. writeToParcel writes the eight
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. The two
 * must change together, or values land in the wrong fields.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable game role record. The constructor and writeToParcel must keep the same field order.
 */
public class GameRoleInfo implements Parcelable {

    /**
     * Parcelable hook that rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel source) {
            return new GameRoleInfo(source);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };

    /**
     * String fields default to "" so an unset field writes "" rather than null, unless a setter
     * passes null.
     */
    private String serverID = "";
    private String serverName = "";
    private String gameRoleID = "";
    private String gameRoleName = "";
    private int gameRoleLevel;
    private int vipLevel;
    private String gameBalance = "";
    private String partyName = "";

    public GameRoleInfo() {
    }

    /**
     * Order: four strings, two ints, two strings. It must match writeToParcel exactly.
     */
    protected GameRoleInfo(Parcel in) {
        this.serverID = in.readString();
        this.serverName = in.readString();
        this.gameRoleID = in.readString();
        this.gameRoleName = in.readString();
        this.gameRoleLevel = in.readInt();
        this.vipLevel = in.readInt();
        this.gameBalance = in.readString();
        this.partyName = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serverID);
        dest.writeString(this.serverName);
        dest.writeString(this.gameRoleID);
        dest.writeString(this.gameRoleName);
        dest.writeInt(this.gameRoleLevel);
        dest.writeInt(this.vipLevel);
        dest.writeString(this.gameBalance);
        dest.writeString(this.partyName);
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public int getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setGameRoleLevel(int gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
