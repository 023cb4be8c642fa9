package ir.obvilin;

import android.util.Log;

public class Logger {
	public static void log(String str, Class dClass) {
		Log.d(dClass.getSimpleName(), str);
	}

}
