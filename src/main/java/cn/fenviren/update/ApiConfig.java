package cn.fenviren.update;

import cn.fenviren.AppManager;
import cn.fenviren.R;

/**
 * Where the API lives: the address is the setting R.string.api_base_url.
 */
public class ApiConfig {

	private static ApiConfig instance;
	private final String baseUrl;

	private ApiConfig(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * The address is read once, on first use, and later changes to the resource are not seen.
	 * AppManager must already hold its context by then.
	 */
	public static ApiConfig getInstance() {
		if (instance == null) {
			instance = new ApiConfig(AppManager.getInstance().getContext().getString(R.string.api_base_url));
		}
		return instance;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/** Prefix of the relative addresses of images and videos that the API hands out. */
	public String getResourceUrl() {
		// The same as the API base. ImageLoader puts it in front of relative image addresses.
		return baseUrl;
	}
}
