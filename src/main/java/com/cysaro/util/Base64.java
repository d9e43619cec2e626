/*
 * Converts between text and the Base64 of its UTF-8 bytes with the platform codec; blank input and
 * undecodable input both give an empty string.
 */
package com.cysaro.util;

import java.nio.charset.Charset;

/**
 * 服务器JSON中的文本字段为UTF-8文本的Base64编码
 */
public class Base64 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 解码为文本；null、空串或无法解码时返回空串
	 */
	public static String decodeToDefaultString(String s) {
		if (StringUtil.isBlank(s)) {
			return "";
		}
		try {
			return new String(android.util.Base64.decode(s, android.util.Base64.DEFAULT), UTF8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/**
	 * 编码文本，不换行；null按空串编码
	 */
	public static String encodeFromDefaultString(String s) {
		if (s == null) {
			s = "";
		}
		// NO_WRAP keeps the output on one line with no trailing newline; e.g. "" encodes to "".
		return android.util.Base64.encodeToString(s.getBytes(UTF8), android.util.Base64.NO_WRAP);
	}
}
