/*
 * Pins UID.getDeviceId to a UUID whose high 64 bits come from the ANDROID_ID string's hashCode.
 * Its low 64 bits join the device id's hashCode in the upper half and the SIM serial's hashCode in
 * the lower half. The test then checks that changing only the SIM serial changes the result.
 */
package ir.obvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class UIDTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void deviceIdIsMadeFromAndroidIdDeviceIdAndSimSerial() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setDeviceId("356938035643809");
		telephony.setSimSerialNumber("89014103211118510720");

		String deviceId = UID.getDeviceId(app);
		// The int hash is sign-extended when widened to long. The 0xffffffffL mask stops a
		// negative SIM hash from filling the upper 32 bits, which hold the device id hash, with
		// ones.
		assertEquals(new UUID("9774d56d682e549c".hashCode(),
				((long) "356938035643809".hashCode() << 32) | ("89014103211118510720".hashCode() & 0xffffffffL)).toString(), deviceId);

		telephony.setSimSerialNumber("89014103211118510721");
		assertNotEquals(deviceId, UID.getDeviceId(app));
	}
}
