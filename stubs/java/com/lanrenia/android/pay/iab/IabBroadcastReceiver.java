// Stand-in for Google Play in-app billing (no store here); it answers unpaid.
package com.lanrenia.android.pay.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void onBroadcastReceived ();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver (BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }
}
