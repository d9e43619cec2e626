/*
 * Reports whether a running process whose name equals the given package is at foreground
 * importance. It scans ActivityManager's running app processes, and a null list or no match gives
 * false.
 */
package com.cysaro.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class SystemUtl {

	/**
	 * 应用进程是否在前台
	 */
	public static boolean isAppRunningForeground(String packageName, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo p : processes) {
				// The name must match exactly, so a separate process whose name adds a suffix to
				// the package does not count.
				if (p.processName.equals(packageName)
						&& p.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
