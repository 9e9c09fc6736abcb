/*
 * Lets the game receive a payment's success, cancellation or failure together with its order.
 */
package com.lanrenia.sdk.api;

import com.lanrenia.sdk.data.model.OrderInfo;

public interface PayNotifier {
    void onSuccess(OrderInfo orderInfo);

    void onCancel(OrderInfo orderInfo);

    void onFailed(OrderInfo orderInfo, String errMsg, String errSubMsg);
}
