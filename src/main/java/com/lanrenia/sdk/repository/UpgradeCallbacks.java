/*
 * Generic success or failure callback shared by the upgrade and order calls.
 */
package com.lanrenia.sdk.repository;

public interface UpgradeCallbacks {

    interface UpgradeCallback<T> {
        void onSuccess(String message, T data);

        void onError(int status, String message);
    }
}
