/*
 * Resolves per-purpose storage directories for the app (records, crash logs, temp files, cache)
 * and builds a timestamped file name. Each directory getter asks getRootFilePath for a base path,
 * creates that directory if it is absent, and returns it with a trailing separator so callers can
 * append a file name. The base path sits under the external files directory when hasSDCard reports
 * usable storage, and under the internal files directory otherwise. getRandomFilename reads the
 * signed-in user name from ConstantsDAO preferences.
 */
package com.cysaro.edu.app;

import android.content.Context;
import android.os.Environment;

import com.cysaro.edu.dao.ConstantsDAO;

import java.io.File;

/**
 * 常量
 */
public class Constants  {

	/**
	 * 测试模式设定
	 */
	public static final Boolean IS_DEBUG_MODE = false;

	/**
	 * 应用程序名
	 */
	private static final String APP = "zteedu";
	private static final String DATA_CRASH_PATH = "crash";
	private static final String DATA_REAL_PATH = "path";
	private static final String DATA_SAVE_PATH = "data";
	private static final String DATA_TEMP_PATH = "temp";
	private static final String DATA_CACHE_PATH = "cache";
	private static final String DATA_ATTACHMENT_PATH = "attachment";
	private static final String RECORD_SAVE_PATH = "record";

	/**
	 * Returns the record directory ending in a separator; the two-argument overload below appends
	 * a file name to the same directory instead.
	 */
	public static String getRecordFilePath(Context context) {
		String sDir = getRootFilePath(context,
				RECORD_SAVE_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return sDir + File.separator;
	}

	public static String getCrashFilePath(Context context) {
		String sDir = getRootFilePath(context,
				DATA_CRASH_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return sDir + File.separator;
	}

	public static String getRecordFilePath(Context context, String filename) {
		String sDir = getRootFilePath(context,
				RECORD_SAVE_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return sDir + File.separator + filename;
	}

	/**
	 * Joins the stored current user name and the current epoch milliseconds, e.g. user "li" at
	 * 123456 ms gives "li_123456"; a null stored user becomes the text "null" through string
	 * concatenation.
	 */
	public static String getRandomFilename(Context context) {
		long s = System.currentTimeMillis();
		String uname = ConstantsDAO.getCurrentUser(context);
		return uname + "_" + String.valueOf(s);
	}

	public static String getTempPath(Context context) {
		String sDir = getRootFilePath(context,
				DATA_TEMP_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return sDir + File.separator;
	}

	public static String getCachePath(Context context) {
		String sDir = getRootFilePath(context,
				DATA_CACHE_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return sDir + File.separator;
	}

	/**
	 * Points at the same directory as getCachePath, but returns it as a File without the trailing
	 * separator.
	 */
	public static File getCacheFile(Context context) {
		String sDir = getRootFilePath(context, DATA_CACHE_PATH);
		File destDir = new File(sDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return destDir;
	}

	/**
	 * The type name is the last path segment on both branches; without external storage, type
	 * "temp" gives the internal files path followed by "/temp", since File.separator is "/" on
	 * Android.
	 */
	public static String getRootFilePath(Context context, String type) {
		if (hasSDCard()) {
			return context.getExternalFilesDir(type).getAbsolutePath();
		} else {
			return context.getFilesDir().getAbsolutePath() + File.separator + type;
		}
	}

	/**
	 * Picks the external cache directory when hasSDCard is true, otherwise the internal cache
	 * directory; no subfolder is added or created.
	 */
	public static String getRootCashFilePath(Context context) {
		if (hasSDCard()) {
			return context.getExternalCacheDir().getAbsolutePath();
		} else {
			return context.getCacheDir().getAbsolutePath();
		}
	}

	/**
	 * True when external storage is mounted, or when it is not removable even if it is not
	 * reported as mounted, so built-in storage counts as present.
	 */
	public static boolean hasSDCard() { // 判断sd卡是否存在
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable();
	}

	/**
	 * Uses the same test as hasSDCard, but returns the external storage root, or the system data
	 * directory when that test fails.
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState()); // 判断sd卡是否存在
		if (sdCardExist || !Environment.isExternalStorageRemovable()) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		} else {
			sdDir = Environment.getDataDirectory();// 获取跟目录
		}
		return sdDir.toString();
	}

}
