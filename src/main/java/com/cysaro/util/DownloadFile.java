/*
 * Downloads one URL to a fixed local path on a background thread, then opens the file with an app
 * that handles its MIME type. onPreExecute shows a progress dialog, doInBackground fetches, and
 * onPostExecute dismisses it and either reports failure or launches the viewer. Pass the URL as
 * the first execute argument.
 */
package com.cysaro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cysaro.edu.network.ZincHttpSyncClient;

import java.io.File;

/**
 * 下载附件到给定路径，完成后用系统程序打开
 */
public class DownloadFile extends AsyncTask<String, Integer, Boolean> {
	private Context context;
	private String path;
	private CustomProgressDialog progress;

	public DownloadFile(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	@Override
	protected void onPreExecute() {
		progress = CustomProgressDialog.createDialog(context).setMessage("下载中...");
		progress.show();
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// An existing file at the path is reused without downloading; only urls[0] is used.
		return new File(path).exists() || new ZincHttpSyncClient().downloadFile(urls[0], path);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// Dismissed in both outcomes before anything else.
		progress.dismiss();
		if (!ok) {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Extension after the last dot, lowercased, e.g. "/x/Report.PDF" gives "pdf"; an unknown
		// extension yields a null MIME type.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
		// NEW_TASK lets a non-Activity context start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的程序", Toast.LENGTH_SHORT).show();
		}
	}
}
