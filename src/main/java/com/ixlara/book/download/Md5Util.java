/*
 * Hashes a string's default-charset bytes with MD5 and returns 32 lowercase hex characters. A
 * failure, including null input, is printed and gives null.
 */
package com.ixlara.book.download;

import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String sSource) {
		final char HEX_DIGITS[] = { 
				'0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f' };
		try {
			byte[] btInput = sSource.getBytes();
			// 获取MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is promoted to int with sign extension, so the mask keeps only the high
				// nibble; byte 0xA5 (-91) gives 'a' and then '5'.
				str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}


}
