/*
 * Pairs the head and tail hits. Both start empty, so isCharIndexAvailable is false until both ends
 * are filled.
 */
package com.galvovex.apabikit.readingdata.defs;

/**
 * 版式页面上选中词的首尾字符
 */
public class HitTextSides4Fixedflow {
	public HitTextCodeInfo head = new HitTextCodeInfo();
	public HitTextCodeInfo tail = new HitTextCodeInfo();

	public boolean isCharIndexAvailable() {
		return head.isCharIndexAvailable() && tail.isCharIndexAvailable();
	}
}
