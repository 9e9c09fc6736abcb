/*
 * Loads the app's account status flags by posting "status" with no fields, maps the response's
 * data object into a StatusInfo, and keeps it in memory. A cache hit answers at once with an empty
 * message. Only successes fill the cache, so after an error the next call posts again.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.data.model.StatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's account status flags from the SDK server; the last answer is kept until clearCache.
 */
public class StatusLoader {

    private static final ApiClient.Parser<StatusInfo> STATUS = new ApiClient.Parser<StatusInfo>() {
        @Override
        public StatusInfo parse(JSONObject response) throws JSONException {
            // Only a missing data object throws here. The fields below use opt getters, so a
            // missing key becomes "" for strings and 0 for the status ints.
            JSONObject data = response.getJSONObject("data");
            StatusInfo info = new StatusInfo();
            info.setId(data.optString("id"));
            info.setAppid(data.optString("appid"));
            info.setAppname(data.optString("appname"));
            info.setDefaultStatus(data.optInt("defaultStatus"));
            info.setTrialStatus(data.optInt("trialStatus"));
            info.setPhoneStatus(data.optInt("phoneStatus"));
            info.setUnameStatus(data.optInt("unameStatus"));
            info.setStatus(data.optInt("status"));
            return info;
        }
    };

    private final ApiClient api;
    private StatusInfo cache;

    public StatusLoader(Context context) {
        this.api = new ApiClient(context);
    }

    public void loadAccountStatus(final StatusCallbacks.StatusCallback cb) {
        // There is no network call while a status is cached; clearCache makes the next call post.
        if (cache != null) {
            cb.onSuccess("", cache);
            return;
        }
        api.post("status", ApiClient.fields(), STATUS, new DataCallback.Callback<StatusInfo>() {
            @Override
            public void onDataLoaded(String message, StatusInfo data) {
                cache = data;
                cb.onSuccess(message, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                cb.onError(code, message);
            }
        });
    }

    public void clearCache() {
        cache = null;
    }
}
