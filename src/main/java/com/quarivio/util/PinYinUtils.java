/*
 * Turns Chinese text into search-friendly keys. getPinYinHeadChar maps each character through
 * pinyin4j to the upper-case first letter of its first reading. toDBC folds full-width forms to
 * their ASCII counterparts. Both are stateless static helpers that walk the string once, char by
 * char.
 */
package com.quarivio.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音与全角/半角转换
 */
public final class PinYinUtils {

	/**
	 * 取每个字的拼音首字母（大写），如 "数学" 得到 "SX"；非汉字原样保留并转大写，空白略去
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder result = new StringBuilder();
		if (str == null) {
			return result.toString();
		}
		// The format is rebuilt on every call; upper case with no tone numbers means a reading
		// such as ZHONG contributes Z.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A null array means pinyin4j has no reading for c, as for digits or Latin letters, so
			// the char itself is kept: "a1" gives "A1".
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				// 多音字取第一个读音
				result.append(pinyins[0].charAt(0));
			} else {
				result.append(Character.toUpperCase(c));
			}
		}
		return result.toString();
	}

	/**
	 * 全角转半角：全角空格（U+3000）转为空格，U+FF01～U+FF5E 转为 U+0021～U+007E
	 */
	public static String toDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// 0xFEE0 is the fixed gap between the two ranges: full-width A, U+FF21, minus
				// 0xFEE0 gives U+0041.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
