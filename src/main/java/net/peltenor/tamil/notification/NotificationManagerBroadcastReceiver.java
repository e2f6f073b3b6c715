package net.peltenor.tamil.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import app.util.Logger;

import java.util.Calendar;

import net.peltenor.tamil.R;
import net.peltenor.tamil.activities.WotdActivity;

/**
 * Schedules a daily repeating alarm that posts the word-of-the-day notification. The no-argument
 * constructor serves the system receiver; cancelAlarm and scheduleAlarm need the context
 * constructor.
 */
public class NotificationManagerBroadcastReceiver extends	BroadcastReceiver {
	
	private Context	context;
	
	public NotificationManagerBroadcastReceiver() {
	}
	
	public NotificationManagerBroadcastReceiver(Context context) {
		this.context = context;
	}
	
	/**
	 * Shows Notification with given parameters<br>
	 * This method is called when Alarm is received in the class
	 * 
	 * @param context
	 */
	private void showNotification(Context context) {
		
		// Show a notification
		Intent i = new Intent(context, WotdActivity.class);
		// Makes the opened activity show the word of the day even if it would otherwise skip it.
		i.putExtra("wotd_force", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Build notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
						context);
		builder.setSmallIcon(
						R.mipmap.ic_launcher);
		builder.setAutoCancel(true);
		builder.setContentTitle("Word of The Day Generated");
		builder.setContentText("Learn new words daily.");
		builder.setContentIntent(contentIntent);
		NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Identifier is supposed to be unique, but here it doesn't matter
		// because there is only one notification
		notificationManager.notify(777, builder.build());
		
	}
	
	/**
	 * Cancels pending Notification Alarm
	 */
	public void cancelAlarm() {
		Intent intent = new Intent(context, NotificationManagerBroadcastReceiver.class);
		// Must match the intent and request code used in scheduleAlarm so cancel finds the same
		// pending broadcast.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	/**
	 * Sets Notification Alarm with fixed Interval 24 hours
	 * 
	 * @param alarmType
	 */
	public void scheduleAlarm(int alarmType) {
		// Get Alarm Manager and create Pending Intent with this class
		AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, NotificationManagerBroadcastReceiver.class);
		// The extras do not take part in intent matching, so cancelAlarm still finds this alarm.
		intent.putExtra("onetime", Boolean.FALSE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
						0, intent, 0);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Minute and second are set to 1, so a morning alarm fires at 10:01:01.
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 1);
		
		// Any other type keeps the current hour, so the alarm lands near now. A time already past
		// today fires at once, then every 24 hours.
		switch (alarmType) {
			case 0:
				calendar.set(Calendar.HOUR_OF_DAY, 10);
				Logger.log("MORNING");
				break;
			case 1:
				calendar.set(Calendar.HOUR_OF_DAY, 18);
				Logger.log("AFTERNOON");
				break;
			case 2:
				calendar.set(Calendar.HOUR_OF_DAY, 22);
				Logger.log("NIGHT");
				break;
		}
		
		// Cancel Pending Alarm, if there is any.
		cancelAlarm();
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						AlarmManager.INTERVAL_DAY, pendingIntent);
		
		Logger.log("Notification Alarm Set");
	}
	
	/**
	 * Method is Called Automatically when the Notification time<br>
	 * Takes Wake Lock, Generates Notification and Releases Wake Lock
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("Notification Alarm Received");
		// Acquire Wake Lock to ensure notification is Generated Properly
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU on while the notification is built.
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Word_Search");
		wakeLock.acquire();
		
		// Show Notification
		showNotification(context);
		
		// Release Wake Lock if Finished.
		wakeLock.release();
		
	}
}
