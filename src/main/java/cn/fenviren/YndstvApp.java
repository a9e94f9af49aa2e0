package cn.fenviren;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import cn.fenviren.mode.Advertisement;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.List;
import java.util.Map;

/**
 * The application: holds what main/init hands out for the whole run, the ads and the sign-in
 * score config, and the location client, whose fixes go to locationHandler as message 100 with
 * the BDLocation (any other message is a failed fix).
 */
public class YndstvApp extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static YndstvApp instance;
	private List<Advertisement> advertisements;
	private Map<String, String> signConfig;
	public LocationClient locationClient;
	public Handler locationHandler;

	public static YndstvApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A fix that arrives while no screen has set a handler is dropped, not kept for
				// later.
				if (locationHandler != null) {
					locationHandler.sendMessage(Message.obtain(locationHandler, location.hasFix() ? 100 : 0, location));
				}
			}
		});
	}

	/** A screen that waited for a fix and is destroyed wants it no longer, nor the app to hold it. */
	public void stopLocation() {
		// Clearing the handler also drops any fix the client still delivers after stopping.
		locationClient.stop();
		locationHandler = null;
	}

	/**
	 * Null until setAdvertisements is called; the list is held as it was given.
	 */
	public List<Advertisement> getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisements(List<Advertisement> advertisements) {
		this.advertisements = advertisements;
	}

	public Map<String, String> getSignConfig() {
		return signConfig;
	}

	public void setSignConfig(Map<String, String> signConfig) {
		this.signConfig = signConfig;
	}
}
