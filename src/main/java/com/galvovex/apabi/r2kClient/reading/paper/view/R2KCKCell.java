package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.graphics.Rect;

/**
 * One day of R2KCKCalendarView: the day of the month, where it is drawn, and which month it
 * belongs to (0 the shown one, -1 the one before, 1 the one after).
 */
public class R2KCKCell {
	public int whichMonth;
	private int dayOfMonth;
	private Rect bound;
	private int color;

	public R2KCKCell() {
	}

	public R2KCKCell(int dayOfMonth, Rect bound, int whichMonth, int color) {
		this.dayOfMonth = dayOfMonth;
		this.bound = bound;
		this.whichMonth = whichMonth;
		this.color = color;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public Rect getBound() {
		return bound;
	}

	public int getColor() {
		return color;
	}
}
