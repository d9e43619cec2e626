package com.cysaro.edu.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysaro.edu.network.ZincHttpSyncClient;

import java.io.File;
import java.io.IOException;

/**
 * 封面图片：先取缓存文件，没有则下载保存后再解码
 */
public class ContactService {

	public Bitmap getImageBitmap(String path, String isbn, File cache) throws IOException {
		File file = new File(cache, isbn);
		if (!file.exists() && !new ZincHttpSyncClient().downloadFile(path, file.getAbsolutePath())) {
			throw new IOException("download failed: " + path);
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
