/*
 * Schedules and cancels one-shot wake-up broadcasts to AlarmReciever, one per note id, with the id
 * also serving as the PendingIntent request code.
 */
package com.bravolin.stickynotes.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravolin.stickynotes.AlarmReciever;


public class AlarmScheduler {
	Context context;

	public AlarmScheduler(Context context) {
		this.context = context;
	}

	public void scheduleAlarm(long time, int id, String title) {
		Intent intent = new Intent(context, AlarmReciever.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);


		// FLAG_UPDATE_CURRENT keeps one PendingIntent per id and swaps in the new extras, so
		// scheduling the same id again replaces its earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
	}

	public void cancelAlarm(int id) {
		Intent intent = new Intent(context, AlarmReciever.class);
		// Extras play no part in PendingIntent matching, so this intent without them still finds
		// the alarm set with the same id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}
}
