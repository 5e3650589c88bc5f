/*
 * A RefPos subclass that differs only in the node name that getType returns.
 */
package com.galvovex.apabikit.def;

/**
 * 片段结束位置，XML节点名为EndRefPos
 */
public class EndRefPos extends RefPos {
	private static final long serialVersionUID = -3874102668512283904L;

	@Override
	public String getType() {
		return "EndRefPos";
	}
}
