/*
 * Gets gift bag lists, details and receives from the SDK server through one ApiClient, and keeps
 * the last list it loaded together with the user and server it was for. getGiftbags answers from
 * that list straight away when the key matches and otherwise asks the server and stores the new
 * list. A successful receive and refreshGiftbags both clear it, so the next request goes to the
 * server. All answers but a cache hit come later on the main thread.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.data.model.GiftbagInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gift bags on the SDK server. The last list is kept (for its user and server) until
 * refreshGiftbags or a receive.
 */
public class GiftbagRepository {

    /**
     * Needs a data array; a missing one throws JSONException, which ApiClient answers as code -1.
     */
    private static final ApiClient.Parser<List<GiftbagInfo>> LIST = new ApiClient.Parser<List<GiftbagInfo>>() {
        @Override
        public List<GiftbagInfo> parse(JSONObject response) throws JSONException {
            JSONArray data = response.getJSONArray("data");
            List<GiftbagInfo> giftbags = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                giftbags.add(GiftbagInfo.fromJson(data.getJSONObject(i)));
            }
            return giftbags;
        }
    };

    private static final ApiClient.Parser<GiftbagInfo> DETAIL = new ApiClient.Parser<GiftbagInfo>() {
        @Override
        public GiftbagInfo parse(JSONObject response) throws JSONException {
            // Needs a data object; a missing one ends as code -1 as well.
            return GiftbagInfo.fromJson(response.getJSONObject("data"));
        }
    };

    private final ApiClient api;
    /**
     * Last list loaded, or null when none is kept.
     */
    private List<GiftbagInfo> cache;
    /**
     * userId + "/" + serverId of the kept list; it stays behind when the list is cleared, so only
     * a null cache means nothing is kept.
     */
    private String cacheKey;

    public GiftbagRepository(Context context) {
        this.api = new ApiClient(context);
    }

    public void refreshGiftbags() {
        // Only the list is cleared; the next getGiftbags call goes to the server.
        cache = null;
    }

    public void getGiftbags(String userId, String serverId, final GiftbagCallback.GiftbagListCallback cb) {
        // Example: user "42" on server "7" gives "42/7"; null ids give "null/null".
        final String key = userId + "/" + serverId;
        if (cache != null && key.equals(cacheKey)) {
            // A cache hit answers on the calling thread before this method returns, unlike a
            // server answer, and hands out the same list object each time.
            cb.onDataLoaded("", cache);
            return;
        }
        api.post("giftbags", ApiClient.fields("userId", userId, "serverId", serverId), LIST,
                new DataCallback.Callback<List<GiftbagInfo>>() {
                    @Override
                    public void onDataLoaded(String message, List<GiftbagInfo> data) {
                        // Only a successful answer replaces the list; a failure keeps the older
                        // one.
                        cache = data;
                        cacheKey = key;
                        cb.onDataLoaded(message, data);
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        cb.onDataNotAvailable(code, message);
                    }
                });
    }

    public void getGiftbagDetail(String userId, String serverId, String giftbagId, String typeId,
                                 GiftbagCallback.GiftbagDetailCallback cb) {
        // Details are never cached and a detail read leaves the kept list alone.
        api.post("giftbag", ApiClient.fields("userId", userId, "serverId", serverId,
                "giftbagId", giftbagId, "typeId", typeId), DETAIL, detail(cb, false));
    }

    /**
     * Answers the bag with the user's card code.
     */
    public void receiveGiftbag(String userId, String giftbagId, String typeId,
                               GiftbagCallback.GiftbagDetailCallback cb) {
        // No serverId is sent, unlike the list and detail calls.
        api.post("receiveGift", ApiClient.fields("userId", userId, "giftbagId", giftbagId,
                "typeId", typeId), DETAIL, detail(cb, true));
    }

    /**
     * Wraps the caller's callback; changed decides whether a successful answer clears the kept
     * list.
     */
    private DataCallback.Callback<GiftbagInfo> detail(final GiftbagCallback.GiftbagDetailCallback cb,
                                                      final boolean changed) {
        return new DataCallback.Callback<GiftbagInfo>() {
            @Override
            public void onDataLoaded(String message, GiftbagInfo data) {
                // a received bag is opened now, so the kept list is out of date
                if (changed) cache = null;
                cb.onDataLoaded(message, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                // Failures pass through and never touch the kept list.
                cb.onDataNotAvailable(code, message);
            }
        };
    }
}
