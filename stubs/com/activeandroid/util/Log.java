// A small stand-in for the ActiveAndroid library (not served by any registry): its warning log, passed to android.util.Log.
package com.activeandroid.util;

public final class Log {
	private static final String TAG = "ActiveAndroid";

	private Log() {
	}

	public static int w(String msg) {
		return android.util.Log.w(TAG, msg);
	}

	public static int w(String tag, Throwable tr) {
		return android.util.Log.w(tag, tr);
	}
}
