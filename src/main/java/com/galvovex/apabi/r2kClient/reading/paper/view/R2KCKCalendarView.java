/*
 * Draws a 7-by-7 grid: the weekday names from Sunday on top, then 42 days starting on the Sunday
 * on or before the 1st of the shown month. One Calendar holds both the shown month and the picked
 * day. buildCells rebuilds the cells when either of them, the marked set or the size changes.
 */
package com.galvovex.apabi.r2kClient.reading.paper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A month calendar: a row of weekday names over six weeks of days. Days of the shown month that
 * have an issue (updateCells) are marked, the picked day is highlighted, and a tap on a day goes
 * to the OnCellTouchListener.
 */
public class R2KCKCalendarView extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Besides colouring marked days, this value tells onDraw which days are marked: a cell whose
	 * colour equals it gets a filled circle.
	 */
	private static final int MARKED = Color.rgb(0x36, 0xBA, 0xCA);

	public interface OnCellTouchListener {
		void onCellTouch(R2KCKCell cell);
	}

	private OnCellTouchListener listener;
	private Calendar calendar = Calendar.getInstance();
	private List<R2KCKCell> cells = new ArrayList<R2KCKCell>();
	private Set<String> marked = new HashSet<String>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public R2KCKCalendarView(Context context) {
		super(context);
	}

	public R2KCKCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		this.listener = listener;
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 1 for January. */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/** The day last picked (or set). */
	public Date getDate() {
		return calendar.getTime();
	}

	public void setTimeInMillis(long millis) {
		calendar.setTimeInMillis(millis);
		buildCells();
	}

	public void previousMonth() {
		// Going to the 1st first also makes the picked day the 1st of the new month, whatever day
		// was picked before.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, -1);
		buildCells();
	}

	public void nextMonth() {
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.MONTH, 1);
		buildCells();
	}

	/** Marks the days given as yyyy-MM-dd; days of other months are ignored. */
	public void updateCells(Set<String> dates) {
		marked = new HashSet<String>(dates);
		buildCells();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		buildCells();
	}

	private void buildCells() {
		cells.clear();
		// There are seven columns and seven rows, the first row for the weekday names. Before the
		// first layout both sizes are 0, and onSizeChanged rebuilds the cells once the size is
		// known.
		int w = getWidth() / 7;
		int h = getHeight() / 7;
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Steps back to Sunday. If the 1st is a Wednesday, DAY_OF_WEEK is 4 and SUNDAY is 1, so
		// the grid starts three days earlier.
		c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		DecimalFormat df = new DecimalFormat("00");
		// This is the prefix of the marked-day keys. The month is padded to two digits (3 becomes
		// 03), and each day is appended the same way.
		String month = getYear() + "-" + df.format(getMonth()) + "-";
		for (int i = 0; i < 42; i++) {
			// Comparing only the month is enough, because a 42-day window around one month cannot
			// reach the same month of another year. before() tells the earlier neighbour (-1) from
			// the later one (1).
			int which = c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) ? 0
					: c.before(calendar) ? -1 : 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			int color = which != 0 ? Color.LTGRAY : marked.contains(month + df.format(day)) ? MARKED : Color.DKGRAY;
			// The row is i / 7 + 1 because row 0 holds the weekday names, so i = 9 lands in column
			// 2 of row 2.
			Rect bound = new Rect((i % 7) * w, (i / 7 + 1) * h, (i % 7 + 1) * w, (i / 7 + 2) * h);
			cells.add(new R2KCKCell(day, bound, which, color));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() / 7;
		int h = getHeight() / 7;
		paint.setTextSize(h / 3f);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], i * w + w / 2f, h * 0.6f, paint);
		}
		int pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
		for (R2KCKCell cell : cells) {
			Rect r = cell.getBound();
			boolean picked = cell.whichMonth == 0 && cell.getDayOfMonth() == pickedDay;
			if (cell.getColor() == MARKED || picked) {
				paint.setColor(picked ? Color.rgb(0xFF, 0xA0, 0x00) : MARKED);
				canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(w, h) * 0.4f, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(cell.getColor());
			}
			// drawText places the baseline at y, so a third of the text size is added to sit the
			// digits near the middle of the cell.
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), r.exactCenterX(),
					r.exactCenterY() + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (R2KCKCell cell : cells) {
				if (cell.getBound().contains((int) event.getX(), (int) event.getY())) {
					// Days of the neighbouring months reach the listener but leave the picked day
					// unchanged.
					if (cell.whichMonth == 0) {
						calendar.set(Calendar.DAY_OF_MONTH, cell.getDayOfMonth());
					}
					if (listener != null) {
						listener.onCellTouch(cell);
					}
					break;
				}
			}
		}
		return true;
	}
}
