package cn.fenviren.update;

import android.content.Context;
import android.widget.ImageView;

import cn.fenviren.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * Shows image addresses in ImageViews, through one bitmap loader that downloads with
 * StreamDownloader.
 */
public class ImageLoader {

	private static BitmapUtils bitmapUtils;

	private static BitmapUtils getBitmapUtils(Context context) {
		// One loader for the whole app, built on first use with the application context so it
		// holds no activity.
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
			bitmapUtils.configDownloader(new StreamDownloader());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
		}
		return bitmapUtils;
	}

	/** The API hands out the addresses of its images relative to its resource address. */
	private static String resolve(String url) {
		// Null, empty, full http or https addresses, absolute paths and assets pass through
		// unchanged. Anything else is relative, so "img/a.jpg" becomes the resource address
		// followed by "img/a.jpg".
		if (url == null || url.length() == 0 || url.startsWith("http") || url.startsWith("/") || url.startsWith("assets/")) {
			return url;
		}
		return ApiConfig.getInstance().getResourceUrl() + url;
	}

	public static void displayImage(Context context, ImageView view, String url) {
		getBitmapUtils(context).display(view, resolve(url));
	}

	public static void displayImage(Context context, ImageView view, String url,
			BitmapLoadCallBack<ImageView> callBack) {
		getBitmapUtils(context).display(view, resolve(url), callBack);
	}

	/**
	 * While the login screen is open the picture code, whose address never changes, must be
	 * fetched anew each time, so the memory cache is off until login is finished.
	 */
	public static void setLoginFinished(Context context, boolean finished) {
		// false turns the memory cache off for the whole loader, so every image is fetched again
		// until this is called with true.
		getBitmapUtils(context).configMemoryCacheEnabled(finished);
	}
}
