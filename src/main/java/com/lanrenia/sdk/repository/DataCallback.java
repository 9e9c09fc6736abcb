package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.UserInfo;

/**
 * Answers of the repositories, always on the main thread.
 */
public interface DataCallback {

    interface UserInfoCallback {
        void onDataLoaded(String message, UserInfo data);

        void onDataNotAvailable(int code, String message);
    }

    interface Callback<T> {
        void onDataLoaded(String message, T data);

        void onDataNotAvailable(int code, String message);
    }
}
