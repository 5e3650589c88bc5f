/*
 * Mutable float x, y pair; the no-argument constructor leaves both at 0.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * 浮点坐标点
 */
public class FloatPoint implements Serializable {
	public float x;
	public float y;

	public FloatPoint() {
	}

	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
