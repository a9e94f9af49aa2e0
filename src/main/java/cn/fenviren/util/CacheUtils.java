package cn.fenviren.util;

import android.content.Context;
import android.os.Build;

/**
 * What the HTTP client and the image downloader take from the device: the cache folder and the
 * user agent.
 */
public class CacheUtils {

	public static String getDiskCache(Context context) {
		// The external cache folder, ending with a slash.
		return FileUtils.getCacheDir(context);
	}

	public static String getUserAgent(Context context) {
		// The package name, then the Android release and device model in parentheses.
		return context.getPackageName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}
}
