/*
 * Base for store-specific user systems built on UserSystemBase. Subclasses supply the login URL,
 * the SDK id and the role event hooks. This class turns their login, logout and payment results
 * into actions sent through UserSystemManager. Login is confirmed by a signed asynchronous POST
 * whose raw response becomes the login action. Role callbacks from the game arrive as JSON text
 * and reach the hooks only when that text parses.
 */
package com.plugins.base;

import android.util.Log;

import com.mitalio.usersystem.ULog;
import com.mitalio.usersystem.UserSystemBase;
import com.mitalio.usersystem.UserSystemManager;
import com.syririx.kit.crypt.Hex;
import com.syririx.kit.net.ApacheHttp;

import java.io.File;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MitalioUserSystem extends UserSystemBase {
	private static final String TAG = "MitalioUserSystem";
	/**
	 * Shared by all instances, so order ids made in the same millisecond still differ.
	 */
	private static final AtomicInteger orderSeq = new AtomicInteger();

	@Override
	protected void doInitSDK() {
		initEvent();
	}

	protected abstract void initEvent();

	protected abstract String getMitalioLoginUrl();

	public abstract String getSdkId();

	protected abstract void roleLoginEvent(JSONObject o);

	protected abstract void roleRegistEvent(JSONObject o);

	protected abstract void roleUpdateEvent(JSONObject o);

	protected void notifyLoginSuccess(String userId, String accessToken, String token, int permission) {
		// Seconds since the epoch; the same value goes into the time field and into the signature.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("appId", getAppId());
		map.put("opId", getOpId());
		map.put("sdkId", getSdkId());
		map.put("uid", userId);
		map.put("token", accessToken);
		map.put("time", time);
		// The signature is the lowercase MD5 hex of appId, opId, uid, token, time and the app key,
		// joined with no separator, so the fields and the signature must use identical values.
		map.put("sign", Hex.md5(getAppId() + getOpId() + userId + accessToken + time + getAppKey()).toLowerCase());
		ApacheHttp.postAsyn(getMitalioLoginUrl(), map, new ApacheHttp.HttpCallback() {
			@Override
			public void onResult(String ret) {
				// The server reply is passed on unparsed, as the login action's payload.
				UserSystemManager.singleton.cocosAction(USAction.kActionLogin, ret);
			}
		});
	}

	protected void notifyLogoutSuccess() {
		UserSystemManager.singleton.cocosAction(USAction.kActionSwitch, "");
	}

	protected void notifyPaySuccess() {
		UserSystemManager.singleton.cocosAction(USAction.kActionPurchase, "{\"result\":\"success\"}");
	}

	public String createCPOrder(String serverId, String userId, String price) {
		// For example, serverId "s1" and userId "42" give "s1_42_" followed by the millisecond
		// time, then "_1" for the first order.
		return serverId + "_" + userId + "_" + System.currentTimeMillis() + "_" + orderSeq.incrementAndGet();
	}

	public String getProductID(String storeId) {
		// For example, store id "gem100" becomes the package name followed by ".gem100".
		return getActivity().getPackageName() + "." + storeId;
	}

	public String getFileDir() {
		return new File(getActivity().getFilesDir(), "obb").getPath();
	}

	private JSONObject parseRole(String jsonStr) {
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			ULog.e("bad role json: ", jsonStr);
			// Null makes the three role callbacks skip their hook after the bad text is logged.
			return null;
		}
	}

	@Override
	public void enterComplete(String jsonStr) {
		JSONObject o = parseRole(jsonStr);
		if (o != null) {
			roleLoginEvent(o);
		}
	}

	@Override
	public void onCreatePlayer(String jsonStr) {
		JSONObject o = parseRole(jsonStr);
		if (o != null) {
			roleRegistEvent(o);
		}
	}

	@Override
	public void onRoleChange(String jsonStr) {
		JSONObject o = parseRole(jsonStr);
		if (o != null) {
			roleUpdateEvent(o);
		}
	}

	@Override
	public void onPlayerBindGift(String jsonStr) {
		Log.i(TAG, "onPlayerBindGift: " + jsonStr);
	}
}
