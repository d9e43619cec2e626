/*
 * Turns Chinese text into lowercase pinyin without tones via pinyin4j, either as initials or full
 * syllables. Both public methods run each character through spell and keep characters without a
 * reading, lowercased. A null input gives an empty string.
 */
package com.cysaro.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，非汉字原样保留（小写）
 */
public class PinyinUtil {

	/**
	 * 每个字取拼音首字母，结果与原文长度相同
	 */
	public static String getFirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese != null) {
			for (char c : chinese.toCharArray()) {
				String py = spell(c);
				// Each character adds exactly one letter, e.g. "张San" gives "zsan".
				sb.append(py == null ? Character.toLowerCase(c) : py.charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字的全拼连在一起
	 */
	public static String getFullSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		if (chinese != null) {
			for (char c : chinese.toCharArray()) {
				String py = spell(c);
				// e.g. "张San" gives "zhangsan".
				sb.append(py == null ? String.valueOf(Character.toLowerCase(c)) : py);
			}
		}
		return sb.toString();
	}

	private static String spell(char c) {
		// A new format is built per character; WITH_V writes ü as v, e.g. "女" as "nv".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
			// A character with several readings takes only the first.
			return all == null || all.length == 0 ? null : all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
