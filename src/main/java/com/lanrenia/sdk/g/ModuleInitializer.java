package com.lanrenia.sdk.g;

import android.content.Context;
import android.util.Log;

import com.lanrenia.sdk.api.AcehandSDK;
import com.lanrenia.sdk.util.Logger;

/**
 * Prepares the SDK's modules before the init screen opens.
 */
public class ModuleInitializer {

    public static void initModules(Context context) {
        Logger.setLevel(AcehandSDK.getDebug() ? Log.DEBUG : Log.INFO);
    }
}
