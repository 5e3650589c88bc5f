/*
 * Signs a string by appending the fixed suffix KEY and hashing it through MD5Util.MD5Encrypt, and
 * checks a string against such a signature by recomputing the hash.
 */
package com.galvovex.apabi.r2kutils;

public class EncryptUtil {
	
	private static final String KEY = "YOUR_MD5_KEY";
	
	/**
	 * 加密数据生成
	 * 
	 * @param data
	 *            数据
	 * @return　数据的加密
	 * */
	public static String encyptMD5(String data) {
		// Null or empty data returns an empty string instead of a hash.
		String encyptedData = "";
		if (data == null || data.length() == 0) {
			return encyptedData;
		}
		encyptedData = MD5Util.MD5Encrypt(data + KEY);
		return encyptedData;
	}

	/**
	 * 判断加密数据生成
	 * 
	 * @param data
	 *            数据
	 * @param encyptedData
	 *            　数据的加密
	 * @return 返回数据，和加密的比较结果
	 * */
	public static boolean dataInvalible(String data, String encyptedData) {
		boolean isRight = false;
		if (data == null || data.length() == 0) {
			return isRight;
		}
		if (encyptedData == null || encyptedData.length() == 0) {
			return isRight;
		}
		// Removes the literal four-character text /r/n from both values and then trims them before
		// comparing. The method returns true only when the recomputed hash equals encyptedData
		// exactly.
		if (encyptedData.contains("/r/n")) {// 替换掉/r/n
			encyptedData = encyptedData.replace("/r/n", "").trim();
		}
		if (data.contains("/r/n")) {// 替换掉/r/n
			data = data.replace("/r/n", "").trim();
		}
		String encyptedDataTEMP = MD5Util.MD5Encrypt(data + KEY);
		isRight = encyptedDataTEMP.equals(encyptedData);
		return isRight;
	}

}
