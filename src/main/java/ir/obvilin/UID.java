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
	    androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
	            android.provider.Settings.Secure.ANDROID_ID);

	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
	    String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	public static String getUuid(Context context){
		
		String uuid;
		
		uuid = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		return uuid;
	}

	public static String getImei(Context context){
		
		String imei = null;

		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		imei = mTelephony.getDeviceId();
		

		return imei;
	}
	
	public static String getImsi(Context context){
		
		String imsi = null;

		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		imsi = mTelephony.getSubscriberId();
		

		return imsi;
	}
	
	
	public static String getIccid(Context context){
		
		String iccid = null;

		TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		iccid = mTelephony.getSimSerialNumber();
		

		return iccid;
	}
	
	public static String getMac(Context context){
		
		String mac = null;
		
		WifiManager wifiManager= (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		mac = wInfo.getMacAddress();
		return mac;
	}
}
