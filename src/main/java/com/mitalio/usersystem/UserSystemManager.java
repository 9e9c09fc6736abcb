/*
 * Singleton bridge between the game engine and the user system. Engine calls become handler
 * messages keyed by action ordinal, with any JSON carried in a bundle, and run on the main thread
 * against the user system that setup loads by class name. Replies going the other way are queued
 * as events and flushed on the GL thread to native Lua hooks, but only while the engine has focus.
 * Events that arrive while the engine is paused wait until cocosOnResume. setup must run first,
 * since every forwarding method uses fields it sets.
 */
package com.mitalio.usersystem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mitalio.activity.BaseActivity;
import com.mitalio.jniHelper.LuaJavaDelegate;
import com.mitalio.push.MitalioLocalPush;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UserSystemManager implements UserSystemConfig {
	public static final UserSystemManager singleton = new UserSystemManager();

	private MitalioLocalPush _localPush;
	private UserSystemBase _userSystem = null;
	private Handler _mainHandler = null;
	private boolean _cocosHasFocus = false;
	/**
	 * Each Vector call is synchronized on the vector itself, so the flush locks the same object to
	 * copy and clear in one step; no event added in between is lost.
	 */
	private Vector<CCEvent> _cocosEvents = new Vector<CCEvent>();
	private static final String JSON = "JSON";

	/**
	 * May be called from any thread, such as the update thread. While the engine is paused, the
	 * event just stays queued.
	 */
	public void cocosAction(USAction action, String message) {
		_cocosEvents.add(new CCEvent(action, message));
		// Several calls while focused can schedule several flushes; a later flush simply finds the
		// queue empty.
		if (_cocosHasFocus) {
			cocosThreadAction();
		}
	}

	public void cocosOnResume() {
		_cocosHasFocus = true;
		if (!_cocosEvents.isEmpty()) {
			cocosThreadAction();
		}
	}

	public void cocosOnPause() {
		_cocosHasFocus = false;
	}

	private void cocosThreadAction() {
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Vector<CCEvent> clone;
				synchronized (_cocosEvents) {
					clone = new Vector<CCEvent>(_cocosEvents);
					_cocosEvents.clear();
				}
				for (CCEvent e : clone) {
					// Only hot-version, login, switch and purchase reach native hooks. Any other
					// action is logged as an error and dropped.
					switch (e.getAction()) {
					case kActionHotVersion:
						LuaJavaDelegate.nativePostUpdate(e.getMessage());
						break;
					case kActionLogin:
						LuaJavaDelegate.nativeLogin(e.getMessage());
						break;
					case kActionSwitch:
						LuaJavaDelegate.nativeLogout();
						break;
					case kActionPurchase:
						LuaJavaDelegate.nativePay(e.getMessage());
						break;
					default:
						ULog.e(" cocosAction action no define");
						break;
					}
				}
			}
		});
	}

	public UserSystemBase setup(final BaseActivity ac, boolean dbg) {
		ULog.setDebugMode(dbg);
		try {
			_userSystem = (UserSystemBase) Class.forName("com.syririx.usersystem.UserSystem").newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_mainHandler = new Handler(ac.getMainLooper()) {
            @Override
			public void handleMessage(Message msg) {
				// msg.what is the ordinal written by runOnMainThread and is mapped back through
				// values(). Actions that carry a bundle read their JSON under the JSON key.
				USAction action = USAction.values()[msg.what];
				switch (action) {
				case kActionLogin:
					_userSystem.onGoLogin();
					break;
				case kActionSwitch:
					_userSystem.onGoSwitchUser();
					break;
				case kActionPurchase:
					_userSystem.onGoPurchaseStr(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionOpenUserCenter:
					_userSystem.openUserCenter();
					break;
				case kActionExtraApi:
					_userSystem.extraApi(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionToScene:
					_userSystem.enterComplete(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionCreateRole:
					_userSystem.onCreatePlayer(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionRoleUpdate:
					_userSystem.onRoleChange(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionBindGift:
					_userSystem.onPlayerBindGift(((Bundle) msg.obj).getString(JSON));
					break;
				case kActionExitGame:
					immediatelyExit();
					break;
				default:
					ULog.e("unsupport action: " + action.name());
					break;
				}
			}
		};
		// The handler and push helper are created before binding, because binding may start SDK
		// init right away.
		_localPush = new MitalioLocalPush(ac);
		_userSystem.bindActivity(ac);
		return _userSystem;
	}

	public String getOpId() {
		return _userSystem.getOpId();
	}

	public boolean hasUserCenter() {
		return _userSystem.hasUserCenter();
	}

	public boolean isSdkHelper() {
		return _userSystem.isSdkHelper();
	}

	/**
	 * Only posts the message, so the caller returns at once and the user system call runs later on
	 * the main looper.
	 */
	private void runOnMainThread(USAction action, Bundle bd) {
		Message msg = _mainHandler.obtainMessage();
		msg.what = action.ordinal();
		msg.obj = bd;
		_mainHandler.sendMessage(msg);
	}

	public void mainLogin() {
		runOnMainThread(USAction.kActionLogin, null);
	}

	public void mainSwitch() {
		runOnMainThread(USAction.kActionSwitch, null);
	}

	public void mainOpenUserCenter() {
		runOnMainThread(USAction.kActionOpenUserCenter, null);
	}

	public void mainExitGame() {
		runOnMainThread(USAction.kActionExitGame, null);
	}

	public void mainPurchase(String json) {
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionPurchase, bd);
	}

	public void mainExtraApi(String json) {
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionExtraApi, bd);
	}

	public void mainOnRoleToScene(String json) {
		ULog.d("mainOnRoleToScene() ", json);
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionToScene, bd);
	}

	public void mainOnRoleUpdate(String json) {
		ULog.d("mainOnRoleUpdate() ", json);
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionRoleUpdate, bd);
	}

	public void mainOnRoleCreated(String json) {

		ULog.d("mainOnRoleCreated() ", json);
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionCreateRole, bd);
	}

	public void mainOnRoleBindGift(String json) {
		ULog.d("mainOnRoleBindGift() ", json);
		Bundle bd = new Bundle();
		bd.putString(JSON, json);
		runOnMainThread(USAction.kActionBindGift, bd);
	}

	public boolean askExitGame() {
		return this._userSystem.onExitGame();
	}

	/**
	 * Finishes the activity, then kills this process straight away.
	 */
	private void immediatelyExit() {
		ULog.d("immediately exit");
		_userSystem.getActivity().finish();
		ULog.d("finish main activity");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Only the request code is passed on; resultCode and data are ignored, because
	 * respNetworkRequest rechecks the network itself.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		_userSystem.respNetworkRequest(requestCode);
	}

	public void initLocalMessage(String json) {
		_localPush.pushAllLocalMessage(json);
	}

	public void reqHotUpdate(int appVersion, int resVersion) {
		// The empty string returned by the base method is discarded.
		_userSystem.reqHotUpdate(appVersion, resVersion);
	}

	public void sendDefaultSid(String zoneId, String userId) {
		UserService.uploadEnterZone(_userSystem, zoneId, userId);
	}

	/**
	 * Pair of action and message held in the queue until the GL-thread flush.
	 */
	private class CCEvent {
		private USAction _action = null;
		private String _message = null;

		public CCEvent(USAction action, String message) {
			_action = action;
			_message = message;
		}

		public USAction getAction() {
			return _action;
		}

		public String getMessage() {
			return _message;
		}

	}
}
