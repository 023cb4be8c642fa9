/*
 * Drives Network.isInternetAvailable through the shadow ConnectivityManager's active network in
 * three states: none, a connected mobile network, then a connected Wi-Fi network. The second
 * argument asks for Wi-Fi only, so mobile passes only the plain check.
 */
package ir.obvilin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Replaces the active network the app sees; null stands for no active network at all.
	 */
	private void connect(NetworkInfo network) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
	}

	/**
	 * The arguments to newInstance are detailed state, type, subtype, availability and state.
	 */
	private static NetworkInfo connected(int type, String typeName) {
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// newInstance does not set the type name, so it is written by reflection. Code that reads
		// getTypeName then sees MOBILE or WIFI.
		ReflectionHelpers.setField(network, "mTypeName", typeName);
		return network;
	}

	@Test
	public void internetIsAvailableOnlyWhenConnectedAndOnWifiWhenRequired() {
		connect(null);
		assertFalse(Network.isInternetAvailable(app));

		connect(connected(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		assertTrue(Network.isInternetAvailable(app));
		// Connected, but not on Wi-Fi, so the Wi-Fi-only check fails.
		assertFalse(Network.isInternetAvailable(app, true));

		connect(connected(ConnectivityManager.TYPE_WIFI, "WIFI"));
		assertTrue(Network.isInternetAvailable(app, true));
	}
}
