/*
 * Finishes the given activity once five minutes pass without a call to onActivity. Each call
 * restarts the wait, and shutdown cancels it.
 */
package cn.fenviren.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan.
 */
public class InactivityTimer {

	private static final long INACTIVITY_MILLIS = 5 * 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finish;

	public InactivityTimer(final Activity activity) {
		finish = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		// Removing first leaves at most one pending finish, so each call moves the deadline rather
		// than adding a second one.
		handler.removeCallbacks(finish);
		handler.postDelayed(finish, INACTIVITY_MILLIS);
	}

	public void shutdown() {
		// Needed when the activity ends in some other way, or the posted runnable would still
		// finish it later.
		handler.removeCallbacks(finish);
	}
}
