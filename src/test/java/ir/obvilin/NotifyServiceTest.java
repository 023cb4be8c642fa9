/*
 * Runs NotifyService against an HTTP server on loopback whose address is passed through the
 * notifyServer system property. It checks the query the service sends and the notifications it
 * posts, with their icon and content intent. It also checks the sleepOnSuccess and sleepOnFail
 * values kept in the NotifyService shared preferences, and the alarm for the next run. Some tests
 * go through the full start-command path with run; others call checkNewNotify directly on a
 * created service. stopServer stops the server and clears the property after every test.
 */
package ir.obvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import ir.obvilin.cartoonyad.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every request's query string, in arrival order; its size also chooses which answer the
	 * server gives.
	 */
	private final List<String> queries = new ArrayList<>();
	private HttpServer server;

	/** Runs the service as Android does, waits for its thread, then runs what it posted to the main looper. */
	public static NotifyService run(Intent intent) throws InterruptedException {
		// Creates the service with the intent and delivers onStartCommand with flags 0 and start
		// id 1.
		NotifyService service = Robolectric.buildService(NotifyService.class, intent).create().startCommand(0, 1).get();
		// The work runs on the service's own thread, so this polls for stopSelf up to 300 times 50
		// ms, which is 15 s. If the service never stops, run still returns and later assertions
		// fail.
		for (int i = 0; i < 300 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		// Runs whatever the service thread posted to the main looper, such as notification or
		// alarm calls made there.
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** A notification server on loopback that gives the answers in turn, the last one from then on. */
	private void serve(String... answers) throws Exception {
		// Port 0 lets the system pick a free port, read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app/NotifyService.php", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			// The query is added first, so the size is at least 1. With answers A and B, request 1
			// gives A, request 2 gives B, and request 3 gives min(3,2)-1 = 1, which is B again.
			byte[] body = answers[Math.min(queries.size(), answers.length) - 1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("notifyServer", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		// Clearing the property keeps later tests from reaching a server that is already stopped.
		System.clearProperty("notifyServer");
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ScheduledAlarm nextRun() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private void assertNextRunIn(int seconds) {
		// triggerAtTime is compared with wall-clock time. The window allows 30 s of slack for time
		// spent before the check: for 900 the alarm must be more than 870000 ms and at most 900000
		// ms ahead.
		long due = nextRun().triggerAtTime - System.currentTimeMillis();
		assertTrue("next run in " + due + " ms", due > (seconds - 30) * 1000L && due <= seconds * 1000L);
	}

	@Test
	public void goodAnswerPostsNotificationKeepsSleepAndSetsNextRun() throws Exception {
		// The first answer carries both sleep values and notification 7. The second carries only
		// notification 8, for the direct checkNewNotify call below.
		serve("{\"sleepOnSuccess\":900,\"sleepOnFail\":60,\"newNotify\":{\"id\":7,\"title\":\"New episode\","
				+ "\"message\":\"Episode 12\",\"isGlobal\":0,\"smallIcon\":4,"
				+ "\"intentData\":\"https://example.com/cartoon/12\",\"intentJson\":\"{\\\"episode\\\":12}\"}}",
				"{\"newNotify\":{\"id\":8,\"title\":\"t\",\"message\":\"m\",\"isGlobal\":0,"
				+ "\"intentData\":\"https://example.com/cartoon/12\",\"intentJson\":\"{\\\"episode\\\":13}\"}}");
		NotifyService service = run(NotifyService.getStarterIntent(app));

		// The device id has 36 characters of hex digits and dashes, the form of a UUID string,
		// followed by appName, versionCode 1 and a numeric firstInstallTime.
		assertTrue(queries.get(0).matches("deviceId=[-0-9a-f]{36}&appName=cartoonyad&versionCode=1&firstInstallTime=\\d+"));
		Notification notification = shadowOf(notifications()).getNotification(7);
		assertEquals("New episode", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Episode 12", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// smallIcon 4 selects the drawable notifyicon_4.
		assertEquals(R.drawable.notifyicon_4, notification.icon);
		Intent content = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, content.getAction());
		assertEquals("https://example.com/cartoon/12", content.getDataString());
		// intentJson reaches the content intent as the string extra json.
		assertEquals("{\"episode\":12}", content.getStringExtra("json"));
		assertEquals(900, app.getSharedPreferences("NotifyService", Context.MODE_PRIVATE).getInt("sleepOnSuccess", 0));
		assertNextRunIn(900);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Notifications 7 and 8 share the same intentData. These checks make sure the second
		// PendingIntent neither replaces nor rewrites the json extra of the first.
		assertTrue(service.checkNewNotify());
		assertEquals("{\"episode\":12}", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("json"));
		assertEquals("{\"episode\":13}",
				shadowOf(shadowOf(notifications()).getNotification(8).contentIntent).getSavedIntent().getStringExtra("json"));
	}

	@Test
	public void smallIconFallsBackByIsGlobalAndIntentDefaultsToTheApp() throws Exception {
		serve("{\"newNotify\":{\"id\":1,\"title\":\"t\",\"message\":\"m\",\"isGlobal\":1,\"smallIcon\":99}}",
				"{\"newNotify\":{\"id\":2,\"title\":\"t\",\"message\":\"m\",\"isGlobal\":0}}");
		// Created without a start command, so checkNewNotify runs here on the test thread and
		// reads the answers in order.
		NotifyService service = Robolectric.buildService(NotifyService.class).create().get();

		assertTrue(service.checkNewNotify());
		assertTrue(service.checkNewNotify());
		// With isGlobal 1 and an unknown smallIcon of 99, the icon falls back to ic_obvilin. With
		// isGlobal 0 and no smallIcon, it is ic_launcher.
		assertEquals(R.drawable.ic_obvilin, shadowOf(notifications()).getNotification(1).icon);
		Notification own = shadowOf(notifications()).getNotification(2);
		assertEquals(R.drawable.ic_launcher, own.icon);
		// With no intentData, the content intent opens the app's own launcher activity.
		assertEquals("ir.obvilin.cartoonyad.cartoonyad",
				shadowOf(own.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void badAnswerOrNoServerPostsNothingAndSetsNextRunAtSleepOnFail() throws Exception {
		// Stored beforehand: a non-JSON answer gives no new sleep value, so the next run uses the
		// stored 120 s.
		app.getSharedPreferences("NotifyService", Context.MODE_PRIVATE).edit().putInt("sleepOnFail", 120).commit();
		serve("<html>not json</html>");
		run(NotifyService.getStarterIntent(app));
		assertNextRunIn(120);

		server.stop(0);
		// With the server gone, the request fails, checkNewNotify returns false, and neither
		// failure posts a notification.
		assertFalse(Robolectric.buildService(NotifyService.class).create().get().checkNewNotify());
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void installedConflictPackagePostsNothing() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		serve("{\"newNotify\":{\"id\":3,\"title\":\"t\",\"message\":\"m\",\"isGlobal\":0,\"conflictPackage\":\"com.example.other\"}}");

		// The answer is read, so the call returns true, but the named conflictPackage is
		// installed, so nothing is posted.
		assertTrue(Robolectric.buildService(NotifyService.class).create().get().checkNewNotify());
		assertEquals(0, notifications().getActiveNotifications().length);
	}

	@Test
	public void withoutConnectionTheServiceStopsAndSetsNoNextRun() throws Exception {
		// With no active network, the service stops itself, schedules no alarm and logs a debug
		// message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		NotifyService service = run(NotifyService.getStarterIntent(app));

		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(nextRun());
		assertTrue(ShadowLog.getLogsForTag("NotifyService").stream()
				.anyMatch(log -> log.type == Log.DEBUG && log.msg.equals("Internet Not available!")));
	}

	@Test
	public void startStartsTheServiceUnlessItsNextRunIsPending() {
		assertTrue(NotifyService.Start(app));
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// A PendingIntent for the starter intent with request code 0 stands for a next run that is
		// already scheduled. While it exists, Start returns false and starts nothing.
		PendingIntent.getService(app, 0, NotifyService.getStarterIntent(app), 0);
		assertFalse(NotifyService.Start(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void connectivityChangeStartsTheServiceOnlyWhenConnected() {
		// Robolectric's default active network is connected, so the connectivity broadcast starts
		// the service once the main looper runs the receiver.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier start was already taken off the queue, so null here means this broadcast,
		// made without a network, started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
