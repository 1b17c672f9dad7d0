/*
 * Turns a string into its MD5 digest written as hex; Utils.buildSign uses it to sign request JSON.
 */
package com.ixsario.zhidian.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，用于密码和请求签名。
 */
public class MD5Utils {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
			'E', 'F' };

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 uppercase hex digits.
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (byte b : digest) {
				// Each byte gives two digits, high nibble first. The & 0xf drops the sign bits
				// that widening to int adds before >>>, so byte -1 gives 'F', 'F'.
				str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			// If the digest or the encoding is unavailable, the method returns null instead of
			// throwing.
			return null;
		}
	}
}
