/*
 * Schedules local notifications from a JSON array of objects with id, delay in seconds, title and
 * content. Each call replaces the previous schedule: it cancels every alarm whose id was saved
 * last time, sets one RTC_WAKEUP alarm per message, and saves the new id list in its own
 * preferences file. The alarms fire LocalPushReceiver, which builds the notification.
 */
package com.mitalio.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitalio.usersystem.ULog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MitalioLocalPush {
	static final String EXTRA_ID = "id";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	private static final String PREFS = "mitalio_local_push";
	private static final String KEY_IDS = "scheduled_ids";

	private final Context context;

	public MitalioLocalPush(Context ctx) {
		// Keeps the application context, so holding this object does not keep an activity alive.
		context = ctx.getApplicationContext();
	}

	public void pushAllLocalMessage(String json) {
		JSONArray messages;
		try {
			messages = new JSONArray(json);
			// Checks every entry first, so bad input returns before any old alarm is cancelled and
			// the old schedule stays in place.
			for (int i = 0; i < messages.length(); i++) {
				JSONObject m = messages.getJSONObject(i);
				m.getInt("id");
				m.getLong("delay");
			}
		} catch (JSONException e) {
			ULog.e("pushAllLocalMessage bad json: ", json);
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Saved ids look like "3,7,". split drops the trailing empty piece, and the length test
		// skips the single "" that an empty stored value gives.
		for (String id : sp.getString(KEY_IDS, "").split(",")) {
			if (id.length() > 0) {
				// Intent matching ignores extras, so this intent with null title and content still
				// finds the alarm set under the same id.
				am.cancel(pendingIntent(Integer.parseInt(id), null, null));
			}
		}
		StringBuilder ids = new StringBuilder();
		long now = System.currentTimeMillis();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			int id = m.optInt("id");
			// Delay is in seconds; for example, a delay of 60 fires 60000 ms after now.
			am.set(AlarmManager.RTC_WAKEUP, now + m.optLong("delay") * 1000,
					pendingIntent(id, m.optString("title"), m.optString("content")));
			ids.append(id).append(',');
		}
		sp.edit().putString(KEY_IDS, ids.toString()).apply();
	}

	private PendingIntent pendingIntent(int id, String title, String content) {
		Intent intent = new Intent(context, LocalPushReceiver.class);
		intent.putExtra(EXTRA_ID, id).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content);
		// The id is also the request code, so messages with different ids get separate alarms, and
		// FLAG_UPDATE_CURRENT makes a repeated id carry the newest extras.
		return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
