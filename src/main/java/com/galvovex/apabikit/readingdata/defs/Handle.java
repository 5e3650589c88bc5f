/*
 * Switches the inherited handle colour between the activated constant and the anchor-point
 * constant, depending on the flag passed.
 */
package com.galvovex.apabikit.readingdata.defs;

import com.galvovex.apabikit.readingdatacmndef.SelectionHandle;

/**
 * 选择区一端的把柄：位置、命中测试和绘制来自SelectionHandle，被拖动时换用激活色
 */
public abstract class Handle extends SelectionHandle {
	public void updateColor(boolean activated) {
		color = activated ? ACTIVATED_COLOR : ANCHOR_POINT_COLOR;
	}
}
