package com.galvovex.apabikit.readingdata.defs;

/**
 * 版式页面上选中词的首尾字符
 */
public class HitTextSides4Fixedflow {
	public HitTextCodeInfo head = new HitTextCodeInfo();
	public HitTextCodeInfo tail = new HitTextCodeInfo();

	public boolean isCharIndexAvailable() {
		return isAvailable(head) && isAvailable(tail);
	}

	private static boolean isAvailable(HitTextCodeInfo info) {
		return info.textCode != null && info.textCode.text != null
				&& info.charIndex >= 0 && info.charIndex < info.textCode.text.length();
	}
}
