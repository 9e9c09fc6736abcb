/*
 * Contract the manager and the signed requests rely on. It supplies hosts plus app and operator
 * identity, and the login, switch, purchase, user-center, exit and role callbacks the manager
 * dispatches on the main thread. Most callbacks take a JSON string.
 */
package com.mitalio.usersystem;

import com.mitalio.activity.BaseActivity;

public interface UserSystemInterface {
	BaseActivity getActivity();
	boolean isSdkHelper();
	boolean hasUserCenter();
	String getOpId();
	String getUapiHost();
	String getUsdkHost();
	String getAppId();
	String getAppKey();
	void onGoLogin();
	void onGoSwitchUser();
	void onGoPurchaseStr(String jsonStr);
	void openUserCenter();
	void extraApi(String jsonStr);
	boolean onExitGame();
	void enterComplete(String jsonStr);
	public void onCreatePlayer(String jsonStr);
	public void onRoleChange(String jsonStr);
	public void onPlayerBindGift(String jsonStr);
}
