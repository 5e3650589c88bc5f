/*
 * A mutable index range that never checks that from precedes to.
 */
package com.galvovex.apabikit.readingdatacmndef;

/**
 * 下标的半开区间[from, to)
 */
public class Range {
	public int from;
	public int to;

	public Range() {
	}

	public Range(int from, int to) {
		this.from = from;
		this.to = to;
	}

	public void clear() {
		from = 0;
		to = 0;
	}

	public boolean contains(int index) {
		return from <= index && index < to;
	}

	public void copyTo(Range dest) {
		dest.from = from;
		dest.to = to;
	}

	/**
	 * For example, from 3 and to 4 gives true.
	 */
	public boolean haveLengthOfOne() {
		return to - from == 1;
	}

	/**
	 * A reversed range, such as from 4 to 2, also counts as empty.
	 */
	public boolean isEmptyRange() {
		return to <= from;
	}
}
