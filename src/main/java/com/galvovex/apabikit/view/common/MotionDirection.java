package com.galvovex.apabikit.view.common;

/**
 * Directions of a move or flip: 1 left, 2 up, 3 right, 4 down.
 */
public class MotionDirection {
	public static final int LEFT = 1;
	public static final int UP = 2;
	public static final int RIGHT = 3;
	public static final int DOWN = 4;

	public static boolean isVertical(int direction) {
		return direction == UP || direction == DOWN;
	}
}
