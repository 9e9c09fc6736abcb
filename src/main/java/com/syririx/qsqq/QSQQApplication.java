/*
 * Starts the SDK singleton with the Application after the base onCreate has run.
 */
package com.syririx.qsqq;

import android.app.Application;

import com.lanrenia.sdk.api.AcehandSDK;

public class QSQQApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AcehandSDK.getInstance().onApplicationCreate(this);
    }
}
