/*
 * File helpers: a buffered copy that first creates the target's parent folders, a delete that
 * accepts null, and a comma-joined list of the last path segments.
 */
package com.cysaro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FileUtil {

	public static void copyFile(String src, String dst) throws IOException {
		File to = new File(dst);
		// Parent folders are created so the copy can target a new folder; an existing target file
		// is overwritten.
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				// read returns -1 at end of stream; the nested finally blocks close both streams
				// even when copying fails.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static boolean deleteFile(String path) {
		// False for null or when nothing was deleted.
		return path != null && new File(path).delete();
	}

	/**
	 * 取每个路径最后一个"/"之后的部分，用逗号连接
	 */
	public static String listFileAbsuloteNameToShortNameCommmaString(List<String> files) {
		StringBuilder sb = new StringBuilder();
		for (String f : files) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// e.g. ["/a/b.jpg", "c.png"] gives "b.jpg,c.png"; a path without "/" is kept whole.
			sb.append(f.substring(f.lastIndexOf('/') + 1));
		}
		return sb.toString();
	}
}
