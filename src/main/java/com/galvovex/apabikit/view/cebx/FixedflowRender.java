package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.cebxkit.CEBXDocWrapper;

/**
 * A fixed-layout page as the reading data and search code see it.
 */
public interface FixedflowRender {
	public int getCurPageNo();

	public float getCurScale();

	public CEBXDocWrapper getDocWrapper();

	/**
	 * The top-left corner of the page box in document units; false when the box is unknown.
	 */
	public boolean getLeftTopPoint(FloatPoint leftTopPt);

	public boolean getRightBottomPoint(FloatPoint rightBottomPt);
}
