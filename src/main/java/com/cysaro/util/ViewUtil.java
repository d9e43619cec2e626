/*
 * Helpers shared by screens: typed view lookups, bitmap decoding under a pixel cap, resolving a
 * gallery URI to a file path, and re-saving a downsized picture as a JPEG in the app's temp
 * directory. Two routes open pictures full screen. The EnlargeImage overloads start
 * ViewPagerActivity with isRemote true plus imagepath and imageUrl, or isRemote false plus
 * localPath. playJPG shows a bitmap in a dialog instead. CompressImage is built on Compress.
 */
package com.cysaro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.cysaro.edu.app.Constants;
import com.cysaro.edu.ui.ViewPagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ViewUtil {

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
	 * assigns the result, and a missing id gives null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T $(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T $(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * 按像素上限缩小解码图片
	 */
	public static Bitmap Compress(String path, int maxNumOfPixels) {
		// The first pass reads only the bounds into outWidth and outHeight, without allocating
		// pixels.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles until the subsampled pixel count fits. For 4000x3000 with a cap of
		// 1,000,000, sample 2 gives 3,000,000 and sample 4 gives 750,000, so 4 is used. The long
		// cast keeps the product of large sides from overflowing int.
		while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > maxNumOfPixels) {
			sample *= 2;
		}
		// The second pass decodes real pixels at that sample, and decodeFile returns null for a
		// file it cannot decode.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 相册选中图片的文件路径，找不到时返回null
	 */
	public static String getPicturePath(Context context, Uri selectedImage) {
		// A URI with no authority is treated as a plain file path. Any other URI is resolved
		// through the MediaStore DATA column.
		if (StringUtil.isBlank(selectedImage.getAuthority())) {
			return selectedImage.getPath();
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		// An empty cursor, or one without the DATA column, gives no path either.
		String picturePath = null;
		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		if (cursor.moveToFirst() && columnIndex >= 0) {
			picturePath = cursor.getString(columnIndex);
		}
		cursor.close();
		return picturePath;
	}

	/**
	 * 把图片缩小后另存为临时目录下的jpg，返回新路径
	 */
	public static String CompressImage(String path, int maxNumOfPixels, Context context) {
		// The pixel cap applies before encoding. The copy gets a name from
		// Constants.getRandomFilename inside the temp path.
		Bitmap bitmap = Compress(path, maxNumOfPixels);
		File file = new File(Constants.getTempPath(context), Constants.getRandomFilename(context) + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The inner finally closes the stream even when compress throws. An IOException
				// from opening or closing falls to the outer catch.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even after an IOException, so the file there may be missing or
		// partial.
		return file.getAbsolutePath();
	}

	/**
	 * 查看服务器图片：缓存文件名和下载地址均为逗号分隔
	 */
	public static void EnlargeImage(String fileNames, String urls, Context context) {
		Intent intent = new Intent(context, ViewPagerActivity.class);
		intent.putExtra("isRemote", true);
		intent.putExtra("imagepath", fileNames);
		intent.putExtra("imageUrl", urls);
		context.startActivity(intent);
	}

	/**
	 * 查看本地图片
	 */
	public static void EnlargeImage(String localPath, Context context) {
		Intent intent = new Intent(context, ViewPagerActivity.class);
		intent.putExtra("isRemote", false);
		intent.putExtra("localPath", localPath);
		context.startActivity(intent);
	}

	/**
	 * 全屏显示一张图片，点击关闭
	 */
	public static void playJPG(Bitmap bitmap, Context context) {
		// Full-screen, no-title theme. The image view fills the dialog, and a tap on it dismisses
		// the dialog.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView view = new ImageView(context);
		view.setImageBitmap(bitmap);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
