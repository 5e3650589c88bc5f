/*
 * Outcome of a selection hit test, with helpers for the two handle cases and for a miss.
 */
package com.galvovex.apabikit.common;

/**
 * 点击测试的结果：没点中、点中前柄、点中后柄、点中已选内容
 */
public enum HitStatus {
	eNothing,
	eFrontHandle,
	eTailHandle,
	eContent;

	// 是否点中了选择区两端的把柄
	public boolean isSideHit() {
		return this == eFrontHandle || this == eTailHandle;
	}

	public boolean isNothingHit() {
		return this == eNothing;
	}
}
