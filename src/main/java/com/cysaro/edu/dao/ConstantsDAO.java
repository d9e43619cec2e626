/*
 * Stores and reads session and login state in shared preferences through SharePreferenceUtil:
 * server address, current user, login id, role, password, md5code, display name, children list,
 * last user and the auto-login flag. Each call builds a fresh SharePreferenceUtil, so this class
 * holds no state of its own. Getters and savers pair only by key string; for example,
 * saveCurrentUser and getCurrentUser both use "cntUser", so renaming a key on one side breaks the
 * pairing. isfirstlogin compares two of these stored values, and isSetup interprets a setup flag
 * string.
 */
package com.cysaro.edu.dao;

import android.content.Context;

import com.cysaro.util.SharePreferenceUtil;

public class ConstantsDAO {

	/********************
	 * >> SP Keys
	 */
	public static String getServerpath(Context context) {
		String server = new SharePreferenceUtil(context)
				.loadStringSharedPreference("server");
		return server;
	}

	public static void saveServerPath(Context context, String server) {
		new SharePreferenceUtil(context).saveSharedPreferences("server",
				server);
	}

	public static String getCurrentPassword(Context context) {
		String password = new SharePreferenceUtil(context)
				.loadStringSharedPreference("cntpwd");
		return password;
	}

	public static void saveCurrentPassword(Context context, String cntpwd) {
		new SharePreferenceUtil(context).saveSharedPreferences("cntpwd", cntpwd);
	}


	public static void saveCurrentMd5code(Context context, String md5code) {
		new SharePreferenceUtil(context).saveSharedPreferences("md5code", md5code);
	}

	public static String getCurrentMd5code(Context context) {
		String md5code = new SharePreferenceUtil(context)
				.loadStringSharedPreference("md5code");
		return md5code;
	}

	public static void saveCurrentTrueName(Context context, String trueName) {
		new SharePreferenceUtil(context).saveSharedPreferences("trueName", trueName);
	}

	public static String getCurrentTrueName(Context context) {
		String trueName = new SharePreferenceUtil(context)
				.loadStringSharedPreference("trueName");
		return trueName;
	}

	/**
	 * The cntUser key is also read indirectly by Constants.getRandomFilename, which uses it to
	 * prefix generated file names.
	 */
	public static String getCurrentUser(Context context) {
		String uname = new SharePreferenceUtil(context)
				.loadStringSharedPreference("cntUser");
		return uname;
	}

	public static void saveCurrentUser(Context context, String user) {
		new SharePreferenceUtil(context).saveSharedPreferences("cntUser", user);
	}

	public static String getCurrentLoginid(Context context) {
		String loginid = new SharePreferenceUtil(context)
				.loadStringSharedPreference("cntLoginID");
		return loginid;
	}

	public static void saveCurrentLoginid(Context context, String user) {
		new SharePreferenceUtil(context).saveSharedPreferences("cntLoginID", user);
	}

	public static String getCurrentUserRole(Context context) {
		String userRole = new SharePreferenceUtil(context)
				.loadStringSharedPreference("cntUserRole");
		return userRole;
	}

	public static void saveCurrentUserRole(Context context, String userRole) {
		new SharePreferenceUtil(context).saveSharedPreferences("cntUserRole",
				userRole);
	}

	/**
	 * The lastUser key is written by saveLastCurrentUser and read here and inside isfirstlogin.
	 */
	public static String getLastCurrentUser(Context context) {
		String uname = new SharePreferenceUtil(context)
				.loadStringSharedPreference("lastUser");
		return uname;
	}

	public static void saveChildren(Context context, String children) {
		new SharePreferenceUtil(context).saveSharedPreferences("children",
				children);
	}

	public static String getChildren(Context context) {
		String children = new SharePreferenceUtil(context)
				.loadStringSharedPreference("children");
		return children;
	}

	public static void saveLastCurrentUser(Context context, String user) {
		new SharePreferenceUtil(context).saveSharedPreferences("lastUser", user);
	}

	/**
	 * Returns false only when a last user is stored and equals the current user. For example, last
	 * "a" with current "a" gives false, while last "a" with current "b", or no last user at all,
	 * gives true. The last-user value is read from preferences twice.
	 */
	public static boolean isfirstlogin(Context context) {
		boolean rtn = true;
		if (getLastCurrentUser(context) != null) {
			if (getLastCurrentUser(context).equals(getCurrentUser(context))) {
				rtn = false;
			}
		}
		return rtn;
	}

	/**
	 * Stores the flag as a Boolean under "autoLogin", which isAutoLogin reads back with
	 * loadBooleanSharedPreference.
	 */
	public static void setAutologin(Context context, boolean autologin) {
		SharePreferenceUtil shared = new SharePreferenceUtil(context);
		shared.saveSharedPreferences("autoLogin", Boolean.valueOf(autologin));
	}

	public static boolean isAutoLogin(Context context) {
		boolean autoLogin = new SharePreferenceUtil(context)
				.loadBooleanSharedPreference("autoLogin");
		return autoLogin;
	}

	/**
	 * Returns true unless the stored setupflag is exactly "used"; a missing flag or any other text
	 * yields true.
	 */
	public static boolean isSetup(Context context) {
		boolean rtn = true;
		String setupflag = new SharePreferenceUtil(context)
				.loadStringSharedPreference("setupflag");
		if (setupflag != null) {
			if ("used".equals(setupflag)) {
				rtn = false;
			}
		}
		return rtn;
	}
}
