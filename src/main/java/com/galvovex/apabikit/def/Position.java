/*
 * A FloatPoint with its own serialVersionUID and no no-argument constructor, so coordinates are
 * always required.
 */
package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * 批注在版式页面上的位置
 */
public class Position extends FloatPoint implements Serializable {
	private static final long serialVersionUID = 3716583203486402753L;

	public Position(float x, float y) {
		super(x, y);
	}
}
