/*
 * Hashes passwords into lowercase hex MD5. createPWDforTianyue first interleaves the password with
 * ten fixed letters, createPWDforShuyuan hashes it as is, and both go through MD5Encrypt.
 */
package com.galvovex.apabi.r2kphone.utils;

import java.security.MessageDigest;

public class MD5Util {
	
	
	/**
	 * 将密码与固定字符交错拼接后做MD5加密
	 * @param password
	 * @return
	 */
	public static String createPWDforTianyue(String password) {
		// Splitting on "-" yields ten single-letter separators.
		String pwdStr = "a-b-c-d-e-f-g-h-q-w";
		String[] pwdRl = pwdStr.split("-");
		String newPwd = "";
		// Each branch puts one letter before each password character. "123" gives "a1b2c3".
		// "123456789012" gives "a1b2c3d4e5f6g7h8q9w0" followed by the leftover "12".
		if (pwdRl.length == password.length()) {
			for (int i = 0; i < pwdRl.length - 1; i++) {
				newPwd = newPwd + pwdRl[i] + password.substring(i, i + 1);
			}
			newPwd = newPwd + pwdRl[pwdRl.length - 1]
					+ password.substring(pwdRl.length - 1);
		} else if (pwdRl.length < password.length()) {
			for (int i = 0; i < pwdRl.length; i++) {
				newPwd = newPwd + pwdRl[i] + password.substring(i, i + 1);
			}
			newPwd = newPwd
					+ password.substring(pwdRl.length, password.length());
		} else if (pwdRl.length > password.length()) {
			for (int i = 0; i < password.length(); i++) {
				newPwd = newPwd + pwdRl[i] + password.substring(i, i + 1);
			}
		}
		
		// An empty password leaves newPwd empty, so the result is null.
		return MD5Encrypt(newPwd);
	}
	
	public static String createPWDforShuyuan(String password) {
		return MD5Encrypt(password);
		
	}

	/**
	 * Returns null for null or empty input, "" if MD5 is unavailable, and otherwise 32 lowercase
	 * hex characters.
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

		// Each char is narrowed to its low 8 bits, so only characters up to U+00FF map one-to-one
		// onto bytes.
		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];

		byte[] md5Bytes = md5.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a negative byte into 0 to 255. Values below 16 get a leading
			// zero, so 10 becomes "0a".
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
