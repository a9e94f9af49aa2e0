/*
 * Static getters and setters over the default SharedPreferences, which are looked up once and
 * cached. Writes use commit, so they block until the value is stored; getString returns the empty
 * string for a missing key.
 */
package cn.fenviren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {
	/**
	 * Set from whichever context arrives first; later context arguments are ignored.
	 */
	private static SharedPreferences preferences;

	private static void init(Context context) {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}

	public static void putInt(Context context, String key, int value) {
		if (preferences == null) {
			init(context);
		}
		preferences.edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int dftValue) {
		if (preferences == null) {
			init(context);
		}
		return preferences.getInt(key, dftValue);
	}
	
	public static void putString(Context context, String key, String value) {
		if (preferences == null) {
			init(context);
		}
		preferences.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		if (preferences == null) {
			init(context);
		}
		return preferences.getString(key, "");
	}

}
