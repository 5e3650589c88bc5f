/*
 * Produces 32-character lowercase hex MD5 digests, either of a password as given or of the
 * password interleaved with the ten letters of a fixed rule string. Both password builders end in
 * MD5Encrypt, which returns null for null or empty input.
 */
package com.galvovex.apabi.r2kutils;

import java.security.MessageDigest;

public class MD5Util {
	/**
	 * 按规则将密码与规则字符交错拼接后再做MD5加密
	 */
	public static String createPWDforTianyue(String mdstring) {
		// Splitting gives ten one-letter tokens, and each token is followed by the password
		// character at the same index. For example, "xyz" gives "axbycz", and "0123456789AB" gives
		// "a0b1c2d3e4f5g6h7q8w9AB" with the extra characters appended. Empty input builds an empty
		// string, so the result is null.
		String pwdRl = "a-b-c-d-e-f-g-h-q-w"; // 加密规则
		String pwdRlArray[] = pwdRl.split("-");
		String newpwd = "";
		if (pwdRlArray.length == mdstring.length()) { // 密码长度位规则长度，进行平均整合
			for (int i = 0; i < pwdRlArray.length - 1; i++) {
				newpwd = newpwd + pwdRlArray[i] + mdstring.substring(i, i + 1);
			}
			newpwd = newpwd
					+ pwdRlArray[pwdRlArray.length - 1]
					+ mdstring.substring(pwdRlArray.length - 1);
		} else if (pwdRlArray.length < mdstring.length()) { // 密码长度大于规则长度，前面平均整合，后面直接追加
			for (int i = 0; i < pwdRlArray.length; i++) {
				newpwd = newpwd + pwdRlArray[i] + mdstring.substring(i, i + 1);
			}
			newpwd = newpwd
					+ mdstring.substring(pwdRlArray.length, mdstring.length());

		} else if (pwdRlArray.length > mdstring.length()) { // 密码规则长度大于密码长度，平均整合，
			for (int i = 0; i < mdstring.length(); i++) {
				newpwd = newpwd + pwdRlArray[i] + mdstring.substring(i, i + 1);
			}
		}
		return MD5Encrypt(newpwd);// 先用规则加密，然后再用MD5加密
	}

	/**
	 * 直接对密码做MD5加密
	 */
	public static String createPWDforShuyuan(String mdstring) {
		return MD5Encrypt(mdstring); // 这里密码的加密规则为直接进入MD5加密模式
	}

	/**
	 * MD5加密算法--系统计算的MD5码
	 */
	public static String MD5Encrypt(String inStr) {
		if (inStr == null || inStr.length() == 0)
			return null;
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		char[] charArray = inStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		// Each char keeps only its low 8 bits, which matches ISO-8859-1 bytes for characters up to
		// U+00FF.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff makes the byte unsigned, and a leading zero pads values below 16,
			// so each byte gives two digits, 32 in total.
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
