/*
 * Callback pair for the account-status load: parsed status on success, or status code and message.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.StatusInfo;

public interface StatusCallbacks {

    interface StatusCallback {
        void onSuccess(String message, StatusInfo data);

        void onError(int status, String message);
    }
}
