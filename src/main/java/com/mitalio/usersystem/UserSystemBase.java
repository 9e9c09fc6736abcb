/*
 * Base for a platform user system. It holds the activity and starts SDK init only when the network
 * is connected; otherwise it shows a dialog that cannot be dismissed and that opens the system
 * settings. The settings result comes back through respNetworkRequest, which either retries init
 * or shows the dialog again. A hot-update request made before init is parked and replayed by
 * notifyInitSDKSuccess, which subclasses call once doInitSDK finishes.
 */
package com.mitalio.usersystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.syririx.kit.DeviceUtil;
import com.syririx.kit.UHelper;
import com.mitalio.activity.BaseActivity;

import java.util.Date;

public abstract class UserSystemBase implements UserSystemInterface, UserSystemConfig {

	private BaseActivity mainActvity = null;
	/**
	 * Holds at most one pending {appVersion, resVersion} pair requested before init; a later
	 * request overwrites an earlier one.
	 */
	private int[] versionInfo = null;
	private boolean isSdkInited = false;
	/**
	 * Request code of the last settings launch, checked in respNetworkRequest; it stays 0 until
	 * the settings button is pressed.
	 */
	private int networkRequestCode = 0;

	@Override
	public final BaseActivity getActivity() {
		return mainActvity;
	}

	final void bindActivity(BaseActivity act) {
		mainActvity = act;
		if (DeviceUtil.isNetworkConnected(mainActvity)) {
			doInitSDK();
		} else {
			// GL pause is disabled while the dialog waits, and enabled again in respNetworkRequest
			// once the network is back.
			getActivity().setGLPauseEnable(false);
			alertBadNet();
		}
	}

	final public void respNetworkRequest(int requestCode) {
		// Results for any other request code are ignored.
		if (requestCode == networkRequestCode) {
			if (DeviceUtil.isNetworkConnected(mainActvity)){
				getActivity().setGLPauseEnable(true);
				doInitSDK(); 
			}
			else{
				alertBadNet();
			}
		}
	}

	private void alertBadNet() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActvity);
		builder.setMessage(UHelper.getResID(mainActvity, "string", "dzg_network_error"));
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back is consumed, so the only way out of the dialog is the settings button.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		builder.setPositiveButton(UHelper.getResID(mainActvity, "string", "dzg_setting_network"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds since the epoch cast to int, so the code changes at most once
						// per second and only the latest launch matches.
						networkRequestCode = (int) (new Date().getTime() / 1000);
						Intent intent = new Intent(
								android.provider.Settings.ACTION_SETTINGS);
						mainActvity.startActivityForResult(intent, networkRequestCode);
					}
				});
		builder.show();
	}

	abstract protected void doInitSDK();

	protected final void notifyInitSDKSuccess() {
		isSdkInited = true;
		if (versionInfo != null) {
			// The field is cleared before the check runs, so the pending pair is used once.
			int[] tmpCpy = versionInfo;
			versionInfo = null;
			checkHotUpdate(tmpCpy);
		}
	}

	final String reqHotUpdate(int appVersion, int resVersion) {
		int[] info = new int[] { appVersion, resVersion };
		if (isSdkInited){
			checkHotUpdate(info);
		}
		else{
			versionInfo = info;
		}
		// The result is always empty, because the update reply arrives later through the queued
		// engine event.
		return "";
	}

	protected void checkHotUpdate(int[] versionInfo){
		UserService.requestUpdate(this, versionInfo[0], versionInfo[1]);
	}
	
	@Override
	public String getUapiHost() {
		return "http://uapi.gamesdk.example";
	}

	@Override
	public String getUsdkHost() {
		return "http://usdk.gamesdk.example";
	}

	@Override
	final public void extraApi(String json) {
	}

	@Override
	public boolean onExitGame() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActvity);
		builder.setTitle(UHelper.getResID(mainActvity, "string", "app_name"));
		builder.setMessage(UHelper.getResID(mainActvity, "string", "dzg_exit_game_content"));
		builder.setPositiveButton(UHelper.getResID(mainActvity, "string", "dzg_exit_game_ok"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSureExitGame();
					}
				});
		builder.setNegativeButton(UHelper.getResID(mainActvity, "string", "dzg_exit_game_cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.create().show();
		// Returns true right after showing the dialog; the exit itself happens only when OK is
		// pressed, through onSureExitGame.
		return true;
	}

	protected void onSureExitGame() {
		UserSystemManager.singleton.mainExitGame();
	}

}
