package com.telrovik.log;

import android.util.Log;

/**
 * Logs the errors that the recorder's background work catches.
 */
public class ErrorLogger {

	public static void log(Throwable error) {
		// String.valueOf makes a null message the text "null", so the message passed to Log.e is
		// never null.
		Log.e("telrovik", String.valueOf(error.getMessage()), error);
	}
}
