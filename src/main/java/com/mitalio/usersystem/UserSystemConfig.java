/*
 * Action codes exchanged between the engine and the user system; the manager sends their ordinals
 * as handler message ids.
 */
package com.mitalio.usersystem;

public interface UserSystemConfig {

	public static enum USAction {
		kActionLogin,
		kActionOpenUserCenter,
		kActionPurchase,
		kActionExtraApi,
		kActionSwitch,
		kActionExitGame,
		kActionHotVersion,
		kActionToScene,
		kActionCreateRole,
		kActionRoleUpdate,
		kActionBindGift
	}

}
