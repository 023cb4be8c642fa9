package ir.obvilin;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class UID {
	
	public static String getDeviceId(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID);

	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		return deviceUuid.toString();
	}
	
	public static String getUuid(Context context){
		
		return Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
	}

	public static String getImei(Context context){
		
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephony.getDeviceId();
	}
	
	public static String getImsi(Context context){
		
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephony.getSubscriberId();
	}
	
	
	public static String getIccid(Context context){
		
		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		return mTelephony.getSimSerialNumber();
	}
	
	public static String getMac(Context context){
		
		WifiManager wifiManager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		return wInfo.getMacAddress();
	}
}
