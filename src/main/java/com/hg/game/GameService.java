/*
 * A started service that is never bound and acts on the ALARM_TYPE of each start intent: it posts
 * a notification, stops itself, or does nothing.
 */
package com.hg.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarms of HGMainActivity.SetNotification: type 1 posts the reminder, 1000 (the
 * game is in front again) stops the service, 2 to 5 (the game went to the background) keep it.
 */
public class GameService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as type 0, which does nothing and falls through to the return.
		int type = intent == null ? 0 : intent.getIntExtra("ALARM_TYPE", 0);
		if (type == 1) {
			Intent open = new Intent(this, HGMainActivity.class);
			// The notification id is always 1, so a new reminder replaces the one shown. Tapping
			// it opens HGMainActivity, and a missing tips extra leaves the text empty.
			Notification notification = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(intent.getStringExtra("tips"))
				.setContentIntent(PendingIntent.getActivity(this, 0, open, 0))
				.build();
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
		} else if (type == 1000) {
			stopSelf();
		}
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service until a new start command arrives.
		return START_NOT_STICKY;
	}
}
