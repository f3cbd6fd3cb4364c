package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules the daily reminder through AlarmManager. AlarmReceiver posts the notification when it
 * fires.
 */
public class AlarmScheduler {

	private final Context context;

	public AlarmScheduler(Context context) {
		this.context = context;
	}

	/**
	 * The next time of day hour:minute ("am" or "pm", hour 1 to 12) in ms, today if it is still
	 * ahead, else tomorrow.
	 */
	public long getAlarmTime(int hour, int minute, String amPm) {
		Calendar now = Calendar.getInstance();
		Calendar alarm = (Calendar) now.clone();
		alarm.set(Calendar.HOUR, hour % 12);
		alarm.set(Calendar.AM_PM, amPm.equalsIgnoreCase("pm") ? Calendar.PM : Calendar.AM);
		alarm.set(Calendar.MINUTE, minute);
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		if (!alarm.after(now)) {
			alarm.add(Calendar.DAY_OF_MONTH, 1);
		}
		return alarm.getTimeInMillis();
	}

	public void setAlarm(long time) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, getIntent(1));
	}

	public void cancelAlarm(int requestCode) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getIntent(requestCode));
	}

	private PendingIntent getIntent(int requestCode) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		return PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
