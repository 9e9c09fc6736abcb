/*
 * Game activity base that forwards its lifecycle to the shared UserSystemManager: setup after
 * creation, resume on every resume, pause only while glPauseEnable is true, and every activity
 * result.
 */
package com.mitalio.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mitalio.usersystem.UserSystemManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BaseActivity extends Cocos2dxActivity {

	/**
	 * Set false through setGLPauseEnable to skip cocosOnPause; onResume still calls cocosOnResume
	 * either way.
	 */
	private boolean glPauseEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the engine activity exists before the user system is set
		// up with it.
		UserSystemManager.singleton.setup(this, false);
	}

	public void setGLPauseEnable(boolean enable) {
		glPauseEnable = enable;
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserSystemManager.singleton.cocosOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (glPauseEnable) {
			UserSystemManager.singleton.cocosOnPause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UserSystemManager.singleton.onActivityResult(requestCode, resultCode, data);
	}
}
