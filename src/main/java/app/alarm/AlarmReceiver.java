/*
 * Turns each firing of the reminder alarm into a notification whose tap starts the app's launcher
 * activity and then clears the notification (auto-cancel). On Android O and later the "reminder"
 * channel is created first, because a post to a channel that does not exist is dropped. Creating a
 * channel that already exists again does no harm.
 */
package app.alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.surahalmulkaudio.surahmulkoffline.R;

/**
 * Receives the daily reminder alarm and posts a notification that opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("reminder",
					context.getString(R.string.txt_notification), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "reminder")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(R.string.txt_reminder))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The fixed id 1 makes each day's reminder replace the previous one rather than stack.
		manager.notify(1, builder.build());
	}
}
