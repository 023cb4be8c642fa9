package ir.obvilin;

public class Logger {
	public static void log(String str, Class dClass) {
	}

}
