/*
 * Empty subclass that gives the plugin package an activity with BaseActivity's lifecycle
 * forwarding.
 */
package com.plugins.base;

import com.mitalio.activity.BaseActivity;

public class MitalioSdkActivity extends BaseActivity {
}
