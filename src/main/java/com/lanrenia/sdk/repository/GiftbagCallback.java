/*
 * Two callback shapes for gift bag answers, one for a list and one for a single bag; both report
 * failure as a code and a message.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.GiftbagInfo;

import java.util.List;

public interface GiftbagCallback {

    interface GiftbagListCallback {
        void onDataLoaded(String message, List<GiftbagInfo> giftbags);

        void onDataNotAvailable(int code, String message);
    }

    interface GiftbagDetailCallback {
        void onDataLoaded(String message, GiftbagInfo data);

        void onDataNotAvailable(int code, String message);
    }
}
