package cn.fenviren.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders on external storage. Each path ends with a slash, and each folder is made
 * when asked for.
 */
public class FileUtils {

	public static String getAppDir(Context context) {
		return dir(context.getExternalFilesDir(null), "");
	}

	public static String getStorageDir(Context context) {
		return dir(context.getExternalFilesDir(null), "storage");
	}

	public static String getImageDir(Context context) {
		return dir(context.getExternalFilesDir(null), "image");
	}

	public static String getVoiceDir(Context context) {
		return dir(context.getExternalFilesDir(null), "voice");
	}

	public static String getCacheDir(Context context) {
		return dir(context.getExternalCacheDir(), "");
	}

	/**
	 * With an empty name this is root itself. The path is returned even if mkdirs could not make
	 * the folder.
	 */
	private static String dir(File root, String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getPath() + "/";
	}

	/** The size of the cache folder, as "1.2MB". */
	public static String getCacheSize(Context context) {
		double size = sizeOf(new File(getCacheDir(context)));
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 until under 1024 or at GB. 1,258,291 bytes gives 1228.8 KB, then 1.2MB.
		// Below 1024 bytes the result is whole, as "512B", and sizes past GB stay in GB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		// Locale.US keeps the decimal separator a dot whatever the device language.
		return unit == 0 ? (long) size + units[0] : String.format(Locale.US, "%.1f%s", size, units[unit]);
	}

	private static long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// A folder that cannot be listed counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/** Empties the cache folder on a background thread; the handler gets 0 when it starts, 1 when done. */
	public static void clearCache(final Context context, final Handler handler) {
		handler.sendEmptyMessage(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache folder itself is deleted too; the next getCacheDir makes it again.
				// Message 1 is sent even if some files could not be deleted.
				delete(new File(getCacheDir(context)));
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
