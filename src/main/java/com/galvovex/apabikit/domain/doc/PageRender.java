/*
 * Besides the per-page calls, it declares document-wide values: the getMmsPerDocUnit scale and
 * whether math coordinates are in use. Page box lookup and both coordinate conversions report
 * success as a boolean, and rendering comes in two overloads.
 */
package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * Page box lookup, coordinate conversion and rendering of one fixed-layout document.
 */
public interface PageRender {
	float getMmsPerDocUnit();

	boolean isMathCoordsSystem();

	void setTextColor(int textColor);

	/**
	 * Takes the page number as a long, while the conversion and rendering methods take an int; it
	 * fills pageRect for the given box type.
	 */
	boolean getPageBox(long pageNo, int pageBoxType, CommonRect pageRect);

	boolean convertToScreenCoords(CommonRect rect, int pageNo);

	boolean convertToMathCoords(CommonRect rect, int pageNo);

	/**
	 * Its long result has the same type as the smooth argument of both renderPage overloads.
	 */
	long getSmoothParamForRender(boolean enableTextSmooth);

	/**
	 * The two overloads take the same arguments; this one draws into an int pixel array and the
	 * next one into an Android Bitmap.
	 */
	boolean renderPage(CommonBitmapInfoDev infodev, int[] bitmap, int pageNo, int dpi, CommonRect rect,
			float scaleX, float scaleY, float rotate, long smooth);

	boolean renderPage(CommonBitmapInfoDev infodev, Bitmap bitmap, int pageNo, int dpi, CommonRect rect,
			float scaleX, float scaleY, float rotate, long smooth);
}
