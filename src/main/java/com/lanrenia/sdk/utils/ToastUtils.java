/*
 * Shows short toasts from a string or a string resource, or shows a prepared Toast and cancels it
 * after a chosen delay.
 */
package com.lanrenia.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /**
     * Shows a prepared toast and hides it after durationMs.
     */
    public static void show(Context context, final Toast toast, int durationMs) {
        toast.show();
        // The cancel is posted to the main looper, so it runs on the main thread durationMs later,
        // whichever thread made the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }
}
