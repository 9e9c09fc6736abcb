package com.lanrenia.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    /**
     * Starts the activity; the animations apply only when the context is an Activity.
     */
    public static void launch(Context context, Intent intent, int enterAnim, int exitAnim) {
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
