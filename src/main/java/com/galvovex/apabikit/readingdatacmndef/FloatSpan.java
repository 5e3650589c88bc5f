/*
 * Both ends count as inside: with from 2 and to 5, contains(5) is true.
 */
package com.galvovex.apabikit.readingdatacmndef;

/**
 * 横坐标的区间[from, to]
 */
public class FloatSpan {
	public float from;
	public float to;

	public boolean contains(float x) {
		return from <= x && x <= to;
	}
}
