/*
 * Holds the logged-in member in memory as a singleton that is loaded from the preferences on first
 * use. saveUser writes each known key of the member JSON to the preferences and then reloads the
 * fields from there, so memory and preferences match. saveSession and logout go the same way,
 * logout with an empty object that stores empty strings and zeros. The password is the only field
 * kept in memory alone.
 */
package cn.fenviren.update;

import android.content.Context;

import cn.fenviren.AppManager;
import cn.fenviren.util.PreferenceUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in member, kept in the preferences under the keys of the member JSON that the API
 * answers with, so that a later start finds it again.
 */
public class UserSession {

	private static UserSession instance;

	/**
	 * These four fields are public and writable; a change made to them directly is not written to
	 * the preferences.
	 */
	public String headImgUrl;
	public String nickname;
	public int sex;
	public String signature;
	/**
	 * 0 when no member is stored.
	 */
	private long memberId;
	private String userId;
	private String phoneNum;
	private String token;
	private String sessionId;
	private String password;
	private int userType;

	public static UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
			// Filled on first use, from the context that AppManager holds.
			instance.load(AppManager.getInstance().getContext());
		}
		return instance;
	}

	private void load(Context context) {
		String id = PreferenceUtils.getString(context, "memberid");
		// An empty stored id reads as 0; any other stored text must be a number, or parseLong
		// throws.
		memberId = id.length() == 0 ? 0 : Long.parseLong(id);
		userId = PreferenceUtils.getString(context, "userid");
		phoneNum = PreferenceUtils.getString(context, "phonenum");
		token = PreferenceUtils.getString(context, "token");
		sessionId = PreferenceUtils.getString(context, "sessionid");
		nickname = PreferenceUtils.getString(context, "nickname");
		headImgUrl = PreferenceUtils.getString(context, "headimgurl");
		signature = PreferenceUtils.getString(context, "signature");
		sex = PreferenceUtils.getInt(context, "sex", 0);
		userType = PreferenceUtils.getInt(context, "usertype", 0);
	}

	/** Keeps the member that login answered with; the password typed is held in memory only. */
	public void saveUser(JSONObject user) {
		Context context = AppManager.getInstance().getContext();
		for (String key : new String[] { "memberid", "userid", "phonenum", "token", "sessionid",
				"nickname", "headimgurl", "signature" }) {
			String value = user.getString(key);
			// Missing keys are stored as empty strings, which load reads back; memberid then reads
			// as 0.
			PreferenceUtils.putString(context, key, value == null ? "" : value);
		}
		// fastjson's getIntValue gives 0 for a missing key, so logout stores 0 for sex and user
		// type.
		PreferenceUtils.putInt(context, "sex", user.getIntValue("sex"));
		PreferenceUtils.putInt(context, "usertype", user.getIntValue("usertype"));
		// Reloading from the preferences keeps the fields equal to what was just stored.
		load(context);
		// Set after load, since load does not touch it; on logout getString gives null, which
		// clears it.
		password = user.getString("password");
	}

	/** Keeps the session that auto login renewed. */
	public void saveSession(JSONObject session) {
		saveUser(session);
	}

	public void logout() {
		saveUser(new JSONObject());
	}

	public long getMemberId() {
		return memberId;
	}

	public String getUserId() {
		return userId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getToken() {
		return token;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPassword() {
		return password;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getSignature() {
		return signature;
	}

	public int getSex() {
		return sex;
	}

	public int getUserType() {
		return userType;
	}
}
