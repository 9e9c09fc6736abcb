/*
 * Sends signed form POSTs to the SDK host, each on its own new thread. One request asks for
 * hot-update version info and hands the reply to the game engine. The other reports which zone a
 * user entered and only logs the reply. Each request puts its fields in a sorted map and adds a
 * key signed with the app key.
 */
package com.mitalio.usersystem;

import com.syririx.kit.crypt.Hex;
import com.syririx.kit.net.ApacheHttp;
import com.mitalio.jniHelper.GameHelper;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements UserSystemConfig {
	protected static final String TAG = "UserService";

	private static final String VERSION_UPDATE = "versionupdate";
	private static final String ENTER_ZONE = "defaultsid";

	private static String getUrl(String host, String command) {
		return host + "/buildSDK/" + command;
	}

	/**
	 * The key is md5 of the concatenated args as lowercase hex, with appkey appended, then md5'd
	 * and lowercased again. In both callers the args are passed in the sorted key order of the
	 * posted map, not in the order the fields are put.
	 */
	private static String sign(String appkey, String... args) {
		String base = "";
		for (String s : args)
			base += s;
		base = Hex.md5(base).toLowerCase();
		return Hex.md5(base + appkey).toLowerCase();
	}

	public static void requestUpdate(final UserSystemInterface userSystem,
			final int appVersion, final int resVersion) {
		new Thread() {
			@Override
			public void run() {
				String appVer = String.valueOf(appVersion);
				String resVer = String.valueOf(resVersion);
				String fixVer = GameHelper.getFixVersion();
				String url = getUrl(userSystem.getUsdkHost(), VERSION_UPDATE);
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("appId", userSystem.getAppId());
				map.put("appVersion", appVer);
				map.put("opId", userSystem.getOpId());
				map.put("packageVersion", fixVer);
				map.put("resVersion", resVer);
				map.put("key", UserService.sign(userSystem.getAppKey(),
						userSystem.getAppId(), appVer, userSystem.getOpId(),
						fixVer, resVer));
				String json = ApacheHttp.httpPOST(url, map);
				// The reply is edited only in debug mode and only when it is not null: a statement
				// is appended to sdkParams.luaDoString. The new string is assigned last, so a
				// JSONException, for example from a missing sdkParams, leaves json as the raw
				// reply.
				if (ULog.isDebugMode() && json != null) {
					JSONObject obj = null;
					try {
						obj = new JSONObject(json);
						JSONObject sdkParams = obj.getJSONObject("sdkParams");
						String luaDoString = sdkParams.optString("luaDoString",
								"");
						luaDoString += "print=release_print;";
						sdkParams.put("luaDoString", luaDoString);
						json = obj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The reply, including a null one, is queued as a hot-version event. Lua receives
				// it only while the engine has focus.
				UserSystemManager.singleton.cocosAction(
						USAction.kActionHotVersion, json);
			}
		}.start();
	}

	public static void uploadEnterZone(final UserSystemInterface userSystem,
			final String zoneId, final String uid) {
		new Thread() {
			@Override
			public void run() {
				String opId = userSystem.getOpId();
				String url = getUrl(userSystem.getUsdkHost(), ENTER_ZONE);
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("appId", userSystem.getAppId());
				map.put("uid", uid);
				map.put("opId", opId);
				map.put("server_id", zoneId);
				map.put("key", UserService.sign(userSystem.getAppKey(),
						userSystem.getAppId(), opId, zoneId, uid));
				String json = ApacheHttp.httpPOST(url, map);
				// The reply is only logged, and only in debug mode.
				ULog.d("uploadEnterZone:", json);
			}
		}.start();
	}

}
