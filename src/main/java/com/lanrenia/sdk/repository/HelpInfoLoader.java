/*
 * Contract for fetching help contact info asynchronously, with a cache that clearCache discards.
 */
package com.lanrenia.sdk.repository;

import com.lanrenia.sdk.data.model.HelpInfo;

public interface HelpInfoLoader {

    interface HelpInfoCallback {
        void onSuccess(String message, HelpInfo target);

        void onError(int code, String message);
    }

    void load(HelpInfoCallback cb);

    void clearCache();
}
