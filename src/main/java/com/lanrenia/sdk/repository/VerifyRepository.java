package com.lanrenia.sdk.repository;

import android.content.Context;

import com.lanrenia.sdk.data.model.EmptyInfo;

/**
 * E-mail verification codes.
 */
public class VerifyRepository {

    private final ApiClient api;

    public VerifyRepository(Context context) {
        this.api = new ApiClient(context);
    }

    /**
     * type "reset" or "bind"; the server mails the code to email.
     */
    public void sendEmailCode(String userName, String email, String type, DataCallback.Callback<EmptyInfo> cb) {
        api.post("sendCode", ApiClient.fields("userName", userName, "email", email, "type", type),
                ApiClient.EMPTY, cb);
    }
}
