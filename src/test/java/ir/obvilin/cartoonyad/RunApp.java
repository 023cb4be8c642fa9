/*
 * Prints instead of asserting, giving a trace of an app start. It launches the launcher activity
 * through StartTest.launch and prints the page the WebView loaded. It then takes the service that
 * start queued and runs it through NotifyServiceTest.run. Last it prints each active
 * notification's id, title, text and icon resource name, and how far ahead the next alarm is.
 */
package ir.obvilin.cartoonyad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import ir.obvilin.NotifyServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The app's start, with Robolectric as the Android host: launches the launcher activity, then runs the
 * service that it started as Android would. Run with: mvn -q test -Dtest=RunApp [-DnotifyServer=http://127.0.0.1:PORT]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		Activity activity = StartTest.launch();
		System.out.println("Start page: " + StartTest.loadedUrl(activity));
		// The activity started the service only as a queued intent; it runs below with the same
		// intent.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		System.out.println("Started service: " + started.getComponent().getClassName());

		NotifyServiceTest.run(started);
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification[] active = manager.getActiveNotifications();
		for (StatusBarNotification posted : active) {
			Notification notification = posted.getNotification();
			System.out.println("Notification " + posted.getId() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ " [" + activity.getResources().getResourceEntryName(notification.icon) + "]");
		}
		if (active.length == 0) {
			System.out.println("No notification posted");
		}
		ScheduledAlarm next = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		System.out.println(next == null ? "No next run set"
				: "Next run in " + Math.round((next.triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
	}
}
