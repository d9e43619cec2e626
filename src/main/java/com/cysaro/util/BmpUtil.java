/*
 * Decodes bitmaps from resources or files, shrinking file images by a power-of-two sample so each
 * side stays at least about 200 px.
 */
package com.cysaro.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BmpUtil {
	private static final int THUMB_SIZE = 200;

	public static Bitmap getBitmapFromResources(Activity activity, int resId) {
		return BitmapFactory.decodeResource(activity.getResources(), resId);
	}

	/**
	 * 按缩略图大小解码图片文件
	 */
	public static Bitmap getBitmp(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the dimensions, without pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles while both halved sides stay at least 200; e.g. 1600×1200 gives sample 4 (about
		// 400×300), since 8 would make the height 150; an unreadable file leaves sample 1.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
