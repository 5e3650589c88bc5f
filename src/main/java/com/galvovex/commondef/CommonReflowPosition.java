package com.galvovex.commondef;

/**
 * A position in reflowed text: paragraph and element index.
 */
public class CommonReflowPosition {
	public int paraIndex;
	public int elemIndex;

	public CommonReflowPosition(int paraIndex, int elemIndex) {
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
	}
}
