package com.galvovex.apabikit.view;

import android.graphics.Canvas;

/**
 * Draws over a page, for example a selection or search hits.
 */
public interface ViewExtraDrawer {
	public void draw(Canvas canvas);
}
