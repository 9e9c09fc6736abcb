/*
 * Game activity that calls the SDK singleton after the base class handles each step: destroy,
 * resume, pause and configuration change, so the SDK follows the activity's lifecycle.
 */
package com.syririx.qsqq;

import android.content.res.Configuration;

import com.plugins.base.MitalioSdkActivity;
import com.lanrenia.sdk.api.AcehandSDK;

public class QSQQActivity extends MitalioSdkActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AcehandSDK.getInstance().destroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AcehandSDK.getInstance().resume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AcehandSDK.getInstance().pause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AcehandSDK.getInstance().configurationChanged(newConfig);
    }
}
