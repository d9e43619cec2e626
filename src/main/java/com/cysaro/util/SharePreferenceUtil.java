/*
 * Reads and writes settings by key in the private preferences file "edu_settings", opened once per
 * instance in the constructor. Loads return null or false for a missing key, and each save commits
 * synchronously before returning.
 */
package com.cysaro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取
 */
public class SharePreferenceUtil {
	private static final String PREFS_NAME = "edu_settings";
	private SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 没有该项时返回null
	 */
	public String loadStringSharedPreference(String key) {
		return sp.getString(key, null);
	}

	public boolean loadBooleanSharedPreference(String key) {
		// A missing key reads as false, the same as a stored false.
		return sp.getBoolean(key, false);
	}

	public void saveSharedPreferences(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void saveSharedPreferences(String key, Boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
