/*
 * Checks, under Robolectric, how Launcher uses a JSON object with packageName, uri, dataType and
 * action keys: whether something can be opened, opening it, and building the Intent. Before each
 * test a viewer activity is registered with two ACTION_VIEW filters on the https scheme, one
 * untyped and one typed video/mp4. With those filters, https links and mp4 links resolve, while
 * market links and audio types find no handler. The package ir.obvilin.cartoonyad is expected to
 * count as installed, and com.example.missing is not.
 */
package ir.obvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * JUnit makes a new instance for each test method, so every test gets a fresh Launcher built
	 * on the application context.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Launcher launcher = new Launcher(app);

	/** A viewer app that handles https links and mp4 videos. */
	@Before
	public void installViewer() throws Exception {
		ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataScheme("https");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The activity has to be registered before filters can be attached to it; adding a filter
		// for an unknown component throws, which is why the method declares throws Exception.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		// A filter with a MIME type matches only intents that carry a type, and an intent with a
		// type does not match the untyped filter above. So a request for audio/mp3 finds neither
		// filter.
		IntentFilter video = new IntentFilter(Intent.ACTION_VIEW, "video/mp4");
		video.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, video);
	}

	@Test
	public void canLaunchInstalledPackagesAndHandledUris() throws Exception {
		assertTrue(launcher.CanLaunch(new JSONObject("{\"packageName\":\"ir.obvilin.cartoonyad\"}")));
		assertFalse(launcher.CanLaunch(new JSONObject("{\"packageName\":\"com.example.missing\"}")));
		assertTrue(launcher.CanLaunch(new JSONObject("{\"uri\":\"https://example.com/a\"}")));
		assertFalse(launcher.CanLaunch(new JSONObject("{\"uri\":\"market://details?id=x\"}")));
		// The typed case matches only through the video/mp4 filter; the next line fails because
		// audio/mp3 is in no filter.
		assertTrue(launcher.CanLaunch(new JSONObject("{\"uri\":\"https://example.com/a.mp4\",\"dataType\":\"video/mp4\"}")));
		assertFalse(launcher.CanLaunch(new JSONObject("{\"uri\":\"https://example.com/a.mp3\",\"dataType\":\"audio/mp3\"}")));
	}

	@Test
	public void launchStartsTheIntentOrReturnsFalseWhenNothingHandlesIt() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The launcher is built on a real Activity here, so the intents it starts can be read from
		// that activity's shadow.
		Launcher launcher = new Launcher(activity);
		// With activity checking on, startActivity throws when no activity resolves the intent, so
		// Launch has to report false instead of the start being recorded silently.
		shadowOf(app).checkActivities(true);
		assertTrue(launcher.Launch(new JSONObject("{\"uri\":\"https://example.com/a\"}")));
		// getNextStartedActivity removes the intent it returns, so later starts are read one by
		// one.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/a", started.getDataString());

		assertFalse(launcher.Launch(new JSONObject("{\"uri\":\"market://details?id=x\"}")));
		assertFalse(launcher.Launch(new JSONObject("{\"packageName\":\"com.example.missing\"}")));
	}

	@Test
	public void getLaunchIntentBuildsFromUriTypeAndPackageOrThePackageAlone() throws Exception {
		// All four keys together: the action key replaces ACTION_VIEW, and the uri, type and
		// package are copied into the intent.
		Intent intent = launcher.GetLaunchIntent(new JSONObject("{\"uri\":\"https://example.com/a.mp4\","
				+ "\"dataType\":\"video/mp4\",\"packageName\":\"com.example.viewer\",\"action\":\"android.intent.action.EDIT\"}"));
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("https://example.com/a.mp4", intent.getDataString());
		assertEquals("video/mp4", intent.getType());
		assertEquals("com.example.viewer", intent.getPackage());

		// With packageName alone, the intent is the package's launch intent, so its component is
		// the launcher activity class.
		intent = launcher.GetLaunchIntent(new JSONObject("{\"packageName\":\"ir.obvilin.cartoonyad\"}"));
		assertEquals("ir.obvilin.cartoonyad.cartoonyad", intent.getComponent().getClassName());
	}
}
