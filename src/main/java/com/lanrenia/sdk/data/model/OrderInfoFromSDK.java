package com.lanrenia.sdk.data.model;

import org.json.JSONObject;

/**
 * The order the SDK server created for a purchase.
 */
public class OrderInfoFromSDK {

    private String orderID;

    public static OrderInfoFromSDK fromJson(JSONObject json) {
        OrderInfoFromSDK info = new OrderInfoFromSDK();
        info.orderID = json.optString("orderId");
        return info;
    }

    public String getOrderID() {
        return orderID;
    }
}
