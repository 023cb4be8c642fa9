package ir.obvilin;

import android.util.Log;

public class Logger {
	public static void log(String str, Class tagClass) {
		Log.d(tagClass.getSimpleName(), str);
	}

}
