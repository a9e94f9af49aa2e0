/*
 * Turns accelerometer readings into shake calls. Each reading's magnitude, less standard gravity,
 * is compared with THRESHOLD, and a shake is reported only if the last one was more than
 * INTERVAL_MILLIS earlier.
 */
package cn.fenviren.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Tells of a shake: the accelerometer, less gravity, passing a threshold, at most once a second.
 */
public class ShakeSensorListener implements SensorEventListener {

	public interface ShakeListener {
		void onShake();
	}

	private static final float THRESHOLD = 9f;
	private static final long INTERVAL_MILLIS = 1000;

	private final ShakeListener listener;
	/**
	 * Starts one interval in the past, so the very first shake is not held back.
	 */
	private long lastShake = -INTERVAL_MILLIS;

	public ShakeSensorListener(ShakeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// A phone at rest reads about 9.81 in all, which gives near 0; a reading of magnitude 20
		// gives about 10.2, over the threshold of 9.
		double acceleration = Math.sqrt(x * x + y * y + z * z) - 9.81;
		long now = SystemClock.elapsedRealtime();
		if (acceleration > THRESHOLD && now - lastShake > INTERVAL_MILLIS) {
			lastShake = now;
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
