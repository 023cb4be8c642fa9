/*
 * Starts the app as Android would: it reads the launch intent from the manifest's launcher entry
 * and builds that activity class with the same intent. The test then checks that the launch queues
 * NotifyService and loads the bundled start page. launch and loadedUrl are package-level so RunApp
 * can reuse them.
 */
package ir.obvilin.cartoonyad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import ir.obvilin.NotifyService;

import org.apache.cordova.CordovaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launches the manifest's launcher activity, as Android does when the app is started. */
	static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through creation up to resumed, so all work done at startup has
		// run before the caller reads the results.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	static String loadedUrl(Activity activity) throws Exception {
		// appView is a field declared on CordovaActivity, so it is read by reflection; its shadow
		// WebView records the last URL passed to loadUrl.
		java.lang.reflect.Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		return shadowOf((WebView) appView.get(activity)).getLastLoadedUrl();
	}

	@Test
	public void launcherStartsNotifyServiceAndLoadsStartPage() throws Exception {
		Activity activity = launch();
		// Only the next queued service start is read, and it must be NotifyService.
		assertEquals(NotifyService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("file:///android_asset/www/index.html", loadedUrl(activity));
	}
}
