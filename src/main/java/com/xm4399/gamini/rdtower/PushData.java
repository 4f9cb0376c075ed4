/*
 * One local notification parsed from a server push entry. create() turns relative second offsets
 * into absolute millisecond times, and tryPush() shows the notification only when the current time
 * lies in that window and the user has not switched off its push type. Tapping the notification
 * opens AppActivity.
 */
package com.xm4399.gamini.rdtower;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gamini.rdtower.m4399.R;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushData {

	private long id = 0;
	private long startT = 0;
	private long expireT = Long.MAX_VALUE;
	private String content;
	private int pushType = 0;

	/**
	 * Format for a per-push key built from the id, e.g. id 12 gives "push_key_12".
	 */
	public static String SP_FMT_KEY = "push_key_%d";
	public static String PUSH_RECORDER = "PUSH_RECORDER";

	private Context context = null;

	private String pushKey = null;

	public PushData(Context ctx, long id, int type, long start, long expire,
			String message) {
		this.id = id;
		this.pushType = type;
		this.startT = start;
		this.expireT = expire;
		this.content = message;
		pushKey = String.format(SP_FMT_KEY, this.id);
		this.context = ctx;
	}

	public long getId() {
		return id;
	}

	public boolean canPush(long currentTime) {
		boolean inTime = isInPushTime(currentTime);
		return inTime && !isPushed() && PushHelper.canPush(pushType);
	}

	/**
	 * Zero means use the clock now; both ends of the window are inclusive.
	 */
	public boolean isInPushTime(long currentTime) {
		if (currentTime == 0) {
			currentTime = System.currentTimeMillis();
		}
		return startT <= currentTime && currentTime <= expireT;
	}

	public boolean isPushed() {
		return false;
	}

	public boolean tryPush(long currentTime) {
		if (canPush(currentTime)) {
			push();
			return true;
		}
		return false;
	}

	public void push() {
		showNotifyCation();
	}

	public void showNotifyCation() {

		Notification.Builder mBuilder = new Notification.Builder(
				context).setSmallIcon(R.drawable.icon)
				.setContentTitle(getApplicationName()).setContentText(content)
				.setAutoCancel(true);

		Intent notifyIntent = new Intent(context, AppActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT means every push shares one PendingIntent,
		// updated in place.
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(context,
				0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// After this the push id, cast to int, becomes the notification id, so showing the same id
		// again replaces the earlier notification instead of adding one.
		mBuilder.setContentIntent(notifyPendingIntent);

		// Sets an ID for the notification
		final int mNotificationId = ((int) id);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotificationManager.notify(mNotificationId, mBuilder.build());

	}

	public String getApplicationName() {
		return context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	static public PushData create(Context context, long currentTime,
			JSONObject jsonObject) {
		try {
			if (currentTime == 0) {
				currentTime = System.currentTimeMillis();
			}
			long pushID = jsonObject.getInt("pushId");
			// Example: startLeftTime 60 with currentTime 1,000,000 gives startTime 1,060,000 ms;
			// endLeftTime is converted the same way.
			long startTime = jsonObject.getInt("startLeftTime") * 1000L
					+ currentTime;
			// A missing or null endLeftTime leaves the push with no expiry.
			long expireTime = Long.MAX_VALUE;
			if (!jsonObject.isNull("endLeftTime")) {
				expireTime = jsonObject.getInt("endLeftTime") * 1000L
						+ currentTime;
			}
			int pushType = 0;
			if (!jsonObject.isNull("pushType")) {
				pushType = jsonObject.getInt("pushType");
			}
			String content = jsonObject.getString("content");
			return new PushData(context, pushID, pushType, startTime,
					expireTime, content);
		} catch (JSONException e) {
			// A missing or mistyped pushId, startLeftTime or content ends here and yields null,
			// which PushHelper skips.
			e.printStackTrace();
		}
		return null;
	}
}
