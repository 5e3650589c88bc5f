/*
 * An immutable pair of flags telling a selector whether the selection takes in the adjacent
 * differing character on its left side and on its right side.
 */
package com.galvovex.apabikit.txt.selection;

/**
 * 选词时是否保留两端相邻的异类字符
 */
public class SelectionOption {
	private boolean mContainLeft;
	private boolean mContainRight;

	public SelectionOption(boolean containLeft, boolean containRight) {
		mContainLeft = containLeft;
		mContainRight = containRight;
	}

	// 缺省两端都不保留
	public static SelectionOption getDefaultOption() {
		// Each call returns a new instance.
		return new SelectionOption(false, false);
	}

	public boolean containLeft() {
		return mContainLeft;
	}

	public boolean containRight() {
		return mContainRight;
	}
}
