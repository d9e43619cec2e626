/*
 * Screen metrics lookup and dp/pixel conversions that round to the nearest whole pixel or dp.
 */
package com.cysaro.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 分辨率工具
 */
public class FenBianLvUtil {

	public static DisplayMetrics getPingmuSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive values; e.g. 11 dp at density 1.5 is 16.5,
		// which becomes 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
