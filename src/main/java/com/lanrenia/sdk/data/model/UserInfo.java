/*
 * Reads the account from JSON and writes it back under the same five keys. fromJson(toJson())
 * therefore gives back equal values.
 */
package com.lanrenia.sdk.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK account. Kept as JSON in preferences as the current user (keys userId, userName,
 * accessToken, tourist, email), the same keys the SDK server sends.
 */
public class UserInfo {

    private String userID;
    private String userName;
    private String accessToken;
    private boolean tourist;
    private String email;

    /**
     * A missing key gives "" for strings and false for tourist, never null.
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo user = new UserInfo();
        user.userID = json.optString("userId");
        user.userName = json.optString("userName");
        user.accessToken = json.optString("accessToken");
        user.tourist = json.optBoolean("tourist");
        user.email = json.optString("email");
        return user;
    }

    /**
     * The keys mirror fromJson. Renaming one breaks reading back stored users.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("userId", userID)
                    .put("userName", userName)
                    .put("accessToken", accessToken)
                    .put("tourist", tourist)
                    .put("email", email);
        } catch (JSONException e) {
            // The keys are fixed non-null constants, so the checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    public String getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isTourist() {
        return tourist;
    }

    /**
     * True for any non-empty email string; "" from a missing key counts as not bound.
     */
    public boolean isBindEmail() {
        return !TextUtils.isEmpty(email);
    }
}
