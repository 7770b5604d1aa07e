/*
 * Turns a fired alarm into a notification. The notification shows the alarm's "alarm_message"
 * extra under the app name, and tapping it opens UnityPlayerNativeActivity.
 */
package com.selbevel.templekongrun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the alarms that UnityPlayerNativeActivity.SendNotification schedules and posts
// their message as a notification that opens the game.
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent open = new Intent(context, UnityPlayerNativeActivity.class);
		// Request code 0 and no flags, so every notification from this receiver builds an equal
		// PendingIntent that just opens the activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, 0);
		Notification notification = new Notification.Builder(context)
			.setSmallIcon(R.drawable.icon)
			.setContentTitle(context.getString(R.string.app_name))
			.setContentText(intent.getStringExtra("alarm_message"))
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every alarm posts under id 0, so a later alarm replaces the notification already showing
		// rather than adding another.
		notificationManager.notify(0, notification);
	}
}
