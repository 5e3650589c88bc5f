package com.galvovex.apabikit.view.cebx;

import android.content.Context;

import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * A page of a CEBX document, fixed or reflowed, over the document wrapper it renders from.
 */
public abstract class CEBXPageView extends PageView {
	protected CEBXDocWrapper mDocWrapper = null;

	public CEBXPageView(Context context, CEBXDocWrapper docWrapper, long pageCount, int viewWidth, int viewHeight) {
		super(context, pageCount, viewWidth, viewHeight);
		mDocWrapper = docWrapper;
	}

	/**
	 * The manager of the highlights, lines and notes on this page, or null when it cannot be set up.
	 */
	public abstract ReadingDataUIMgr getReadingDataUIMgr();

	/**
	 * Moves the view by one screen inside the page in the given direction (1 left, 2 up, 3 right,
	 * 4 down); a page shown whole has nowhere to move, so false.
	 */
	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
		return false;
	}

	/**
	 * Whether the view shows the page's edge on the given side; always so for a page shown whole.
	 */
	public boolean isSideReached(int direction) {
		return true;
	}
}
