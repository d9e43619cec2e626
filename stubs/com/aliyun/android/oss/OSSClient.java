// Stands in for the Aliyun OSS Android SDK's OSSClient (the old SDK is served by no registry, and the cloud
// bucket can't be had): object download from a local object store, a folder laid out as <store>/<bucket>/<key>.
// The store is the Java system property "oss.store", by default the folder stubs/oss-store. The access id and
// key are kept but not checked, as a local folder has no accounts.
package com.aliyun.android.oss;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSClient {
	private String accessId;
	private String accessKey;

	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	/** Copies object key of bucket to localPath; false when the store has no such object or the copy fails. */
	public boolean downloadObject(String bucket, String key, String localPath) {
		File object = new File(new File(System.getProperty("oss.store", "stubs/oss-store"), bucket), key);
		if (!object.isFile()) {
			return false;
		}
		File local = new File(localPath);
		try {
			InputStream in = new FileInputStream(object);
			try {
				OutputStream out = new FileOutputStream(local);
				try {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			local.delete();
			return false;
		}
	}
}
