package app.core.util;

import android.util.Log;

/**
 * Writes caught exceptions and errors to the log under one tag.
 */
public class ErrorLogger {
	public static final String TAG = "ErrorLogger";

	public static void log(Throwable ex) {
		Log.e(TAG, String.valueOf(ex.getMessage()), ex);
	}

	public static void logException(Exception ex) {
		log(ex);
	}

	public static void logError(Error ex) {
		log(ex);
	}
}
