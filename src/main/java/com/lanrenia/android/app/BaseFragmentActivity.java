package com.lanrenia.android.app;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lanrenia.sdk.R;

/**
 * Host of the SDK's fragments.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Sets the result and closes the activity with the fade animations.
     */
    public void setFragmentResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
        overridePendingTransition(R.anim.acehand_fade_in, R.anim.acehand_fade_out);
    }
}
