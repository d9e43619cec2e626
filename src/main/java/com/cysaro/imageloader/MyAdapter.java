/*
 * Loads one image off the UI thread: an AsyncTask asks ContactService for a bitmap by path and
 * isbn, passing the cache directory, then shows it on an ImageViewTouch back on the UI thread.
 */
package com.cysaro.imageloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;

import com.cysaro.edu.service.ContactService;
import com.cysaro.view.ImageViewTouch;

import java.io.File;

public class MyAdapter {
	private Context context;
	private File cache;

	public MyAdapter(Context context,File cache) {
		this.context = context;
		this.cache = cache;

	}

	protected static final int SUCCESS_GET_IMAGE = 0;
	private StringBuilder sb = null;
	private String url;
	private LayoutInflater mInflater;

	/**
	 * Each call starts a new task, and path and isbn arrive in doInBackground as params[0] and
	 * params[1].
	 */
	public void asyncloadImage(ImageViewTouch iv_header,String path,String isbn) {
		AsyncImageTask task = new AsyncImageTask(iv_header);
		task.execute(path,isbn);
	}

	/**
	 * 内部类 继承了AsyncTask
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Bitmap> {
		private ContactService service = new ContactService();
		private ImageViewTouch iv_header;
		ProgressDialog pdialog;

		public AsyncImageTask(ImageViewTouch iv_header) {
			this.iv_header = iv_header;
		}

		/**
		 * 后台任务开始
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap imageBitmap = null;
			try {
				imageBitmap = service.getImageBitmap(params[0],params[1], cache);
			} catch (Exception e) {
				// Any exception is printed and null is returned as the result.
				e.printStackTrace();
			}
			return imageBitmap;
		}

		/**
		 * 后台任务执行完毕
		 * 
		 * @param result
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result or a null view leaves the screen unchanged.
			if (iv_header != null && result != null) {
				iv_header.setImageBitmapResetBase(result, true);
			}
		}

	}


}
