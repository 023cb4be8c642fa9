package ir.obvilin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

	public static boolean isInternetAvailable(Context context) {
		return isInternetAvailable(context, false);
	}

	public static boolean isInternetAvailable(Context context,
			boolean wifiRequired) {
		boolean res = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (ni != null) {
			String typeName = ni.getTypeName();
			if (ni.isConnected()) {
				if (!wifiRequired || typeName.equals("WIFI"))
					res = true;
			}
		}

		return res;
	}
}
