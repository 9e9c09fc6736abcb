/*
 * Turns an alarm broadcast from MitalioLocalPush into a notification, using the id, title and
 * content extras that the scheduler puts on its intent.
 */
package com.mitalio.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.syririx.kit.UHelper;

public class LocalPushReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "mitalio_local_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O on, a notification needs a channel. Creating one with an existing id does
		// not add a second channel, so this runs on every receive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					UHelper.getResString(context, "dzg_push_channel"), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(intent.getStringExtra(MitalioLocalPush.EXTRA_TITLE))
				.setContentText(intent.getStringExtra(MitalioLocalPush.EXTRA_CONTENT))
				.setAutoCancel(true);
		// The id extra becomes the notification id, so a later message with the same id replaces
		// the shown one; a missing extra falls back to 0.
		nm.notify(intent.getIntExtra(MitalioLocalPush.EXTRA_ID, 0), builder.build());
	}
}
