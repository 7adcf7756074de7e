package com.ixlara.book.download;

import android.util.Base64;

/**
 * Base64 编解码 (不换行), 用于保存的密码与书籍密钥。
 */
public class Base64Codec {

	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always supported on Android, so this platform-charset fallback should never
			// run.
			return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
		}
	}

	/**
	 * 无法解码的文字返回空数组。
	 */
	public static byte[] decode(String text) {
		if (text == null) {
			return new byte[0];
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
