/*
 * Draws a small icon for each note and tests whether a touch lands near one. NoteCalculator gives
 * a note's position in logical coordinates, and the page view converts it to client pixels. That
 * point becomes the bottom-left corner of a 30x30 square. The icon bitmap is decoded once on
 * demand; without it, a translucent yellow square is drawn instead. Drawing passes the position
 * from getPosition to getNoteRect through the shared mTmpClientPos field.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.readingdata.ReadingDataUI;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class NoteUI extends ReadingDataUI {
	private static final int BLEND_ALPHA = 230; // alpha of the note icon
	private static final int NOTEWIDTH = 30; // standard note icon width
	private static final int NOTEHEIGHT = 30; // standard note icon height
	private ArrayList<Note> mNotes = new ArrayList<Note>();
	private Point mTmpClientPos = null;
	private Bitmap mNoteIcon = null;
	private Rect mIconRect = null;
	private NoteCalculator mNoteCalculator = null;
	/**
	 * Lowest allowed top edge for an icon rect. It stays 0 in this class, so icons never start
	 * above the client area's top.
	 */
	private int mTopMost = 0;
	private int mExpandedPadding = 20; // expand padding when determine whether the point is one the note icon

	public NoteUI(NoteCalculator noteCalculator) {
		mNoteCalculator = noteCalculator;
	}

	public void setNotes(ArrayList<Note> notes) {
		mNotes = notes;
	}

	public boolean isBitmapLoaded() {
		return mNoteIcon != null;
	}

	public boolean setBitmap(Resources res, int resId) {
		loadNoteIconIfNeed(res, resId);
		return true;
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		if (mNotes == null || mNotes.isEmpty()) {
			return;
		}						
			
		for (Note note : mNotes) {
			drawNote(canvas, note, coordConverter);
		}
	}

	/**
	 * Decodes only while no icon is held, so a later call with a different resId keeps the first
	 * bitmap. Returns false only when decoding yields null.
	 */
	protected boolean loadNoteIconIfNeed(Resources res, int resId) {
		boolean ret = true;
		if (mNoteIcon == null) {
			mNoteIcon = BitmapFactory.decodeResource(res, resId);
			ret = mNoteIcon != null;
		}
		return ret;
	}

	private void drawNote(Canvas canvas, Note note, PageView coordConverter) {
		if (getPosition(note, coordConverter)) {
			Rect dst = getNoteRect(mTmpClientPos);
			// Paint alpha 230 also applies to the bitmap; the yellow color only matters for the
			// fallback square.
			Paint p = new Paint();
			p.setColor(Color.YELLOW);
			p.setAlpha(BLEND_ALPHA);
			if (mNoteIcon != null) {
				// With a null mIconRect as source, the whole bitmap is scaled into dst.
				canvas.drawBitmap(mNoteIcon, mIconRect, dst, p);
			} else {
				canvas.drawRect(dst, p);
			}
		}				
	}

	/**
	 * Returns false without touching mTmpClientPos when the note has no position or the view
	 * cannot convert it; drawNote then skips that note.
	 */
	private boolean getPosition(Note note, PageView coordConverter) {
		boolean ret = false;
		Point pt = new Point();
		if (getPosition(note, coordConverter, pt)) {		
			ret = true;
			if (mTmpClientPos == null) {
				mTmpClientPos = new Point();
			}

			mTmpClientPos.x = pt.x;
			mTmpClientPos.y = pt.y;
		}
		return ret;
	}

	/**
	 * Public variant for hit testing: fills dest in client pixels and returns false if
	 * NoteCalculator or the view gives no position.
	 */
	public boolean getPosition(Note note, PageView coordConverter, Point dest) {
		boolean ret = false;
		FloatPoint pt = new FloatPoint();
		if (mNoteCalculator.getNotePosition(note, pt)) {
			Point pos = coordConverter.logicToClientNoMargin(pt);
			if (pos != null) {
				dest.x = pos.x;
				dest.y = pos.y;
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The hit area is the icon rect grown by 20 pixels on each side, 70x70 in all. An icon at
	 * (100,50) spans 100..130 by 20..50, so touches in 80..150 by 0..70 count as near.
	 * Rect.contains excludes the right and bottom edges.
	 */
	public boolean isNear(int x, int y, Point notePos) {
		boolean ret = false;

		Rect responseRect = getNoteRect(notePos);
		expandRect(responseRect);

		if (responseRect.contains(x, y)) {
			ret = true;
		}

		return ret;
	}

	private Rect getNoteRect(Point notePos) {
		Rect rect = new Rect();
		rect.left = notePos.x;
		rect.top = notePos.y - NOTEHEIGHT;
		rect.right = notePos.x + NOTEWIDTH;
		rect.bottom = notePos.y;
		// An icon that would stick out above mTopMost is shifted down. A point at y 10 gives top
		// -20, so both edges move 20 down, to 0..30.
		if (rect.top < mTopMost) {
			int downward = mTopMost - rect.top;
			rect.top += downward;
			rect.bottom += downward;
		}

		return rect;
	}

	private void expandRect(Rect rect) {
		rect.left -= mExpandedPadding;
		rect.top -= mExpandedPadding;
		rect.right += mExpandedPadding;
		rect.bottom += mExpandedPadding;
	}
}
