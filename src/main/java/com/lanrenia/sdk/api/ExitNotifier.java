/*
 * Outcome callback: success, failure with a code and a message, or cancel.
 */
package com.lanrenia.sdk.api;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String code, String msg);

    void onCancel();
}
