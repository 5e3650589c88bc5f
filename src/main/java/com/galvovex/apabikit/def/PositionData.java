/*
 * Serializable, mutable location. The shorter constructors leave the remaining indexes at 0, tag
 * null and indexIsFixedIndex false.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * 文档中的位置：版式页码，或流式的段落、元素索引
 */
public class PositionData implements Serializable {
	private static final long serialVersionUID = -2904760143712387417L;

	public int index;
	public int paraIndex;
	public int elemIndex;
	public String tag;
	// index是否为版式页码
	public boolean indexIsFixedIndex;

	public PositionData() {
	}

	public PositionData(int index) {
		this.index = index;
	}

	/**
	 * Sets the three indexes but not tag or the fixed-index flag.
	 */
	public PositionData(int index, int paraIndex, int elemIndex) {
		this.index = index;
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
	}
}
