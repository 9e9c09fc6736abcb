/*
 * Outcome callback: success with the user, failure with code and message, or cancel.
 */
package com.lanrenia.sdk.api;

import com.lanrenia.sdk.data.model.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onFailed(String code, String msg);

    void onCancel();
}
