/*
 * Schedules a one-shot wakeup alarm that starts GameService with the given intent, after a delay
 * read from the intent's extras.
 */
package com.hg.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmReceiver {
	/**
	 * Starts GameService with the intent ALARMTYPE_MILLSECONDs from now; each ALARM_TYPE has its
	 * own PendingIntent, so alarms of other types don't replace one another.
	 */
	public static void setAlarm(Context context, Intent intent) {
		// FLAG_UPDATE_CURRENT writes this intent's extras into an existing PendingIntent of the
		// same type, and setting an equal PendingIntent again replaces its earlier alarm.
		PendingIntent pending = PendingIntent.getService(context, intent.getIntExtra("ALARM_TYPE", 0),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A missing delay extra gives 0, so the alarm fires at once.
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + intent.getIntExtra("ALARMTYPE_MILLSECONDs", 0), pending);
	}
}
