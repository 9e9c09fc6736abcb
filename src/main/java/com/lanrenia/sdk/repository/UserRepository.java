/*
 * Keeps the logged-in user in memory and as JSON in preferences, and runs the account endpoints
 * through one ApiClient. Login, registration, activation and e-mail binding wrap their callback
 * with storing, so a returned user is saved before the caller hears of it. Calls that act on the
 * current account get its userId and accessToken through userFields. current reads preferences
 * lazily, so refresh drops only the memory copy, and the next read reloads it.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanrenia.sdk.R;
import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.UserInfo;
import com.lanrenia.sdk.util.Logger;
import com.lanrenia.sdk.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * The current user (kept as JSON in preferences, so the session survives restarts) and the
 * account calls of the SDK server. Each call that answers a user stores it as the current user.
 */
public class UserRepository {

    /**
     * Keys in the shared SDK preferences file. The user entry holds the text of UserInfo.toJson.
     */
    private static final String KEY_USER = "yxkj_userInfo";
    private static final String KEY_DEVICE_ID = "yxkj_deviceId";

    private static final ApiClient.Parser<UserInfo> USER = new ApiClient.Parser<UserInfo>() {
        @Override
        public UserInfo parse(JSONObject response) throws JSONException {
            return UserInfo.fromJson(response.getJSONObject("data"));
        }
    };

    private final Context context;
    private final ApiClient api;
    /**
     * Memory copy of the stored user; null means it has not been read yet or refresh dropped it.
     */
    private UserInfo cache;

    public UserRepository(Context context) {
        this.context = context;
        this.api = new ApiClient(context);
    }

    /**
     * Answers at once: the stored user, or onDataNotAvailable when there is none.
     */
    public void loadUserInfo(DataCallback.UserInfoCallback cb) {
        UserInfo user = current();
        // With no stored user, the answer is code -1 with the not-logged-in text, the same failure
        // that tokenLogin and userFields give.
        if (user != null) cb.onDataLoaded("", user);
        else cb.onDataNotAvailable(-1, context.getString(R.string.acehand_not_login));
    }

    public void refresh() {
        cache = null;
    }

    public void touristLogin(DataCallback.Callback<UserInfo> cb) {
        // Sends only the device id; the answer is stored like any other login.
        api.post("tourist", ApiClient.fields("deviceId", deviceId()), USER, storing(cb));
    }

    public void login(String userName, String password, DataCallback.Callback<UserInfo> cb) {
        api.post("login", ApiClient.fields("userName", userName, "password", password), USER, storing(cb));
    }

    public void tokenLogin(DataCallback.Callback<UserInfo> cb) {
        // Needs a stored user: it resends that user's name and access token, and the answer
        // replaces the stored user.
        UserInfo user = current();
        if (user == null) {
            cb.onDataNotAvailable(-1, context.getString(R.string.acehand_not_login));
            return;
        }
        api.post("tokenLogin", ApiClient.fields("userName", user.getUserName(),
                "accessToken", user.getAccessToken()), USER, storing(cb));
    }

    public void register(String userName, String password, DataCallback.Callback<UserInfo> cb) {
        api.post("register", ApiClient.fields("userName", userName, "password", password), USER, storing(cb));
    }

    /**
     * Turns the current tourist into an account with this name and password.
     */
    public void activate(String userName, String password, DataCallback.Callback<UserInfo> cb) {
        Map<String, String> fields = userFields(cb, "userName", userName, "password", password);
        // userFields answers the callback itself when no user is stored, so a null map only means
        // the request is skipped.
        if (fields != null) api.post("activate", fields, USER, storing(cb));
    }

    public void bindEmail(String email, String code, DataCallback.Callback<UserInfo> cb) {
        Map<String, String> fields = userFields(cb, "email", email, "code", code);
        if (fields != null) api.post("bindEmail", fields, USER, storing(cb));
    }

    public void changePassword(String oldPwd, String newPwd, DataCallback.Callback<EmptyInfo> cb) {
        Map<String, String> fields = userFields(cb, "oldPassword", oldPwd, "newPassword", newPwd);
        // The answer is EmptyInfo, so the stored user, access token included, stays as it was.
        if (fields != null) api.post("changePwd", fields, ApiClient.EMPTY, cb);
    }

    public void resetPassword(String userName, String email, String code, String newPwd,
                              DataCallback.Callback<EmptyInfo> cb) {
        // Needs no stored user; the account is given by userName together with the e-mailed code.
        api.post("resetPwd", ApiClient.fields("userName", userName, "email", email, "code", code,
                "newPassword", newPwd), ApiClient.EMPTY, cb);
    }

    /**
     * SessionRepository.save calls this. It writes memory first, then preferences, so current
     * returns the new user at once.
     */
    void store(UserInfo user) {
        cache = user;
        PreferenceHelper.putString(context, KEY_USER, user.toJson().toString());
    }

    private UserInfo current() {
        // Only the first read after start or after refresh touches preferences; an empty string
        // means nothing was stored.
        if (cache == null) {
            String json = PreferenceHelper.getString(context, KEY_USER);
            if (!TextUtils.isEmpty(json)) {
                try {
                    cache = UserInfo.fromJson(new JSONObject(json));
                } catch (JSONException e) {
                    // Unreadable JSON is logged and treated as no user. cache stays null, so the
                    // next call parses the text again.
                    Logger.error(e);
                }
            }
        }
        return cache;
    }

    /**
     * The current user's id and token plus the given fields; null (after answering
     * onDataNotAvailable) when no user is stored.
     */
    private Map<String, String> userFields(DataCallback.Callback<?> cb, String... namesAndValues) {
        UserInfo user = current();
        if (user == null) {
            cb.onDataNotAvailable(-1, context.getString(R.string.acehand_not_login));
            return null;
        }
        // The user's id and token are put after the given pairs, so they replace any pair with the
        // same name. For example, ("oldPassword", "x", "newPassword", "y") gives four entries:
        // oldPassword, newPassword, userId and accessToken.
        Map<String, String> fields = ApiClient.fields(namesAndValues);
        fields.put("userId", user.getUserID());
        fields.put("accessToken", user.getAccessToken());
        return fields;
    }

    private DataCallback.Callback<UserInfo> storing(final DataCallback.Callback<UserInfo> cb) {
        return new DataCallback.Callback<UserInfo>() {
            @Override
            public void onDataLoaded(String message, UserInfo data) {
                // The user is stored before the caller is told, so a callback that reads the user
                // sees the new one.
                store(data);
                cb.onDataLoaded(message, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                cb.onDataNotAvailable(code, message);
            }
        };
    }

    /**
     * ANDROID_ID, or a UUID made once and kept in preferences when the device has none.
     */
    private String deviceId() {
        // On a device with an empty ANDROID_ID, the first call makes a random UUID and saves it.
        // Later calls read it back, so tourist login keeps sending the same id.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = PreferenceHelper.getString(context, KEY_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                PreferenceHelper.putString(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }
}
