/*
 * Fetches the help info by posting "help" with no fields and keeps the first successful answer in
 * memory. load answers from that cache when it is set, with an empty message, and otherwise posts.
 * The success handler fills the cache before passing the data on. Errors are passed through and
 * leave the cache empty, so the next load tries again. Two loads made before the first answer
 * arrives each post a request.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.data.model.HelpInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer service contacts from the SDK server; the last answer is kept until clearCache.
 */
public class HelpRepository implements HelpInfoLoader {

    private static final ApiClient.Parser<HelpInfo> HELP = new ApiClient.Parser<HelpInfo>() {
        @Override
        public HelpInfo parse(JSONObject response) throws JSONException {
            // Reads the response's "data" object; if it is missing, getJSONObject throws
            // JSONException out of parse.
            return HelpInfo.fromJson(response.getJSONObject("data"));
        }
    };

    private final ApiClient api;
    private HelpInfo cache;

    public HelpRepository(Context context) {
        this.api = new ApiClient(context);
    }

    @Override
    public void load(final HelpInfoCallback cb) {
        if (cache != null) {
            cb.onSuccess("", cache);
            return;
        }
        api.post("help", ApiClient.fields(), HELP, new DataCallback.Callback<HelpInfo>() {
            @Override
            public void onDataLoaded(String message, HelpInfo data) {
                cache = data;
                cb.onSuccess(message, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                cb.onError(code, message);
            }
        });
    }

    @Override
    public void clearCache() {
        cache = null;
    }
}
