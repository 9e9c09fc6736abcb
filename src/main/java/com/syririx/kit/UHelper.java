/*
 * Looks up resources by type and name in the calling context's own package, and shows short or
 * long toast messages.
 */
package com.syririx.kit;

import android.content.Context;
import android.widget.Toast;

public class UHelper {

	public static int getResID(Context ctx, String type, String name) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	public static String getResString(Context ctx, String name) {
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return ctx.getString(getResID(ctx, "string", name));
	}

	public static void shortTips(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void longTips(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
	}
}
