package cn.fenviren;

import android.app.Application;

import cn.fenviren.mode.Advertisement;

import java.util.List;
import java.util.Map;

/**
 * The application: holds what main/init hands out for the whole run, the ads and the sign-in
 * score config.
 */
public class YndstvApp extends Application {

	private static YndstvApp instance;
	private List<Advertisement> advertisements;
	private Map<String, String> scoreSign;

	public static YndstvApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public List<Advertisement> getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisements(List<Advertisement> advertisements) {
		this.advertisements = advertisements;
	}

	public Map<String, String> getSignConfig() {
		return scoreSign;
	}

	public void setScoreSign(Map<String, String> scoreSign) {
		this.scoreSign = scoreSign;
	}
}
