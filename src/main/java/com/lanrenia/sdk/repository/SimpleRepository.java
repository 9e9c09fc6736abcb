/*
 * Wraps the upgrade, order and purchase-check endpoints, each a POST through one ApiClient, and
 * adapts the DataCallback answers to UpgradeCallback. Only the upgrade answer is cached: after one
 * success, loadUpgrade answers from memory until clearCache. createOrder and verifyPurchase post
 * on every call and keep nothing.
 */
package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.data.model.EmptyInfo;
import com.lanrenia.sdk.data.model.GameRoleInfo;
import com.lanrenia.sdk.data.model.OrderInfo;
import com.lanrenia.sdk.data.model.OrderInfoFromSDK;
import com.lanrenia.sdk.data.model.UpgradeInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App upgrade and orders on the SDK server. The last upgrade answer is kept until clearCache.
 */
public class SimpleRepository {

    /**
     * Both parsers take the response's "data" object; if it is missing, getJSONObject throws
     * JSONException.
     */
    private static final ApiClient.Parser<UpgradeInfo> UPGRADE = new ApiClient.Parser<UpgradeInfo>() {
        @Override
        public UpgradeInfo parse(JSONObject response) throws JSONException {
            return UpgradeInfo.fromJson(response.getJSONObject("data"));
        }
    };

    private static final ApiClient.Parser<OrderInfoFromSDK> ORDER = new ApiClient.Parser<OrderInfoFromSDK>() {
        @Override
        public OrderInfoFromSDK parse(JSONObject response) throws JSONException {
            return OrderInfoFromSDK.fromJson(response.getJSONObject("data"));
        }
    };

    private final ApiClient api;
    /**
     * Set only by a successful upgrade load; failures leave it null.
     */
    private UpgradeInfo upgradeCache;

    public SimpleRepository(Context context) {
        this.api = new ApiClient(context);
    }

    public void clearCache() {
        upgradeCache = null;
    }

    /**
     * Status 26 when versionCode is already the latest.
     */
    public void loadUpgrade(int versionCode, String channelId, final UpgradeCallbacks.UpgradeCallback<UpgradeInfo> cb) {
        // The cached answer comes back whatever versionCode and channelId are passed, so a caller
        // with new arguments must call clearCache first.
        if (upgradeCache != null) {
            cb.onSuccess("", upgradeCache);
            return;
        }
        // versionCode is sent as its decimal string; for example, 57 becomes "57".
        api.post("upgrade", ApiClient.fields("versionCode", String.valueOf(versionCode), "channelId", channelId),
                UPGRADE, new DataCallback.Callback<UpgradeInfo>() {
                    @Override
                    public void onDataLoaded(String message, UpgradeInfo data) {
                        upgradeCache = data;
                        cb.onSuccess(message, data);
                    }

                    @Override
                    public void onDataNotAvailable(int code, String message) {
                        cb.onError(code, message);
                    }
                });
    }

    public void createOrder(String userId, OrderInfo order, GameRoleInfo role,
                            UpgradeCallbacks.UpgradeCallback<OrderInfoFromSDK> cb) {
        // Every order and role getter is called directly, so both must be non-null; userId is sent
        // exactly as given.
        api.post("createOrder", ApiClient.fields("userId", userId,
                "productId", order.getProductID(),
                "productName", order.getProductName(),
                "amount", order.getAmount(),
                "currency", order.getPriceCurrencyCode(),
                "cpOrderId", order.getOrderIDFromCP(),
                "serverId", role.getServerID(),
                "roleId", role.getGameRoleID(),
                "extraData", order.getExtraData()), ORDER, answer(cb));
    }

    /**
     * signedData is the URL-encoded purchase JSON.
     */
    public void verifyPurchase(String orderId, String signedData, String signature,
                               UpgradeCallbacks.UpgradeCallback<EmptyInfo> cb) {
        // ApiClient.EMPTY is used as the parser because success carries no data, only the server
        // message.
        api.post("verifyPurchase", ApiClient.fields("orderId", orderId, "signedData", signedData,
                "signature", signature), ApiClient.EMPTY, answer(cb));
    }

    /**
     * Forwards success and failure unchanged, so createOrder and verifyPurchase pass the server's
     * message and code on in the UpgradeCallback form.
     */
    private static <T> DataCallback.Callback<T> answer(final UpgradeCallbacks.UpgradeCallback<T> cb) {
        return new DataCallback.Callback<T>() {
            @Override
            public void onDataLoaded(String message, T data) {
                cb.onSuccess(message, data);
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                cb.onError(code, message);
            }
        };
    }
}
