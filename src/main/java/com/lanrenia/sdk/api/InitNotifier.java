/*
 * Outcome callback: success, or failure with a code and a message.
 */
package com.lanrenia.sdk.api;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String code, String msg);
}
