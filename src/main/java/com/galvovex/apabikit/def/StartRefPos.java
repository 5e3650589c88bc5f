/*
 * A RefPos subclass whose getType reports the node name StartRefPos.
 */
package com.galvovex.apabikit.def;

/**
 * 片段开始位置，XML节点名为StartRefPos
 */
public class StartRefPos extends RefPos {
	private static final long serialVersionUID = 5120743129848305171L;

	@Override
	public String getType() {
		return "StartRefPos";
	}
}
