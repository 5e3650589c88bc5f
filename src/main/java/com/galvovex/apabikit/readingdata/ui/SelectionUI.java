/*
 * Paints the current text selection and its two handles, plus a magnifier lens while a handle is
 * hit. draw reads its state from the TextSelector given to initialize, and draws nothing until the
 * selector reports it is ready. The magnifier path chains steps that must each succeed. A
 * Magnifiable must be set, and the selector must hold a selection with a side hit. The image info
 * and source buffer must load. Finally, the hit handle's midpoint is mapped into image coordinates
 * before Magnifier prepares and draws.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.Handle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.Magnifier;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class SelectionUI {
	private TextSelector mTextSelector = null;
	/**
	 * The public colors are packed ARGB; the setters below change color and alpha separately.
	 */
	public int mRectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;
	public int mAnchorPointColor = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;
	private boolean mIsMagnifierVisible = true;
	private Magnifier mMagnifier = new Magnifier();
	private Magnifiable mMagnifiable = null;
	private Magnifiable.ImageInfo mImageInfo = new Magnifiable.ImageInfo();
	private Point mCenterOfMagnifiedArea = new Point();
	private Point mWhereToPutMagnified = new Point();

	public void initialize(TextSelector selectorData) {
		mTextSelector = selectorData;
	}

	public void initialize(TextSelector selectorData, Magnifiable magnifiable) {
		initialize(selectorData);
		setMagnifiable(magnifiable);
	}

	public void setMagnifiable(Magnifiable magnifiable) {
		mMagnifiable = magnifiable;
		if (magnifiable != null) {
			// Skipped when the magnifier already has a background image, so a later Magnifiable
			// does not replace it.
			if (!mMagnifier.haveBackgroundImage()) {
				mMagnifier.setBackgroundImage(magnifiable.getBackgroundImage());
			}
		}
	}

	public void setRectColor(int rgb) {
		// Keeps the current alpha and replaces RGB; any alpha in rgb is ignored.
		int alpha = Color.alpha(mRectColor);
		mRectColor = Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	public void setRectAlpha(int alpha) {
		// Color.alpha reads only the top (alpha) byte of the argument; the RGB of the current
		// color stays.
		mRectColor = Color.argb(Color.alpha(alpha), Color.red(mRectColor), Color.green(mRectColor), Color.blue(mRectColor));
	}

	public void setAnchorPointColor(int rgb) {
		int alpha = Color.alpha(mAnchorPointColor);
		mAnchorPointColor = Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
	}

	public void setAnchorPointAlpha(int alpha) {
		mAnchorPointColor = Color.argb(Color.alpha(alpha), Color.red(mAnchorPointColor), Color.green(mAnchorPointColor),
				Color.blue(mAnchorPointColor));
	}

	public boolean isInitOK() {
		return mTextSelector != null && mTextSelector.isReadyForSelection();
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		if (!isInitOK()) {
			return;
		}

		drawSelected(canvas, coordConverter);
		// Handles are drawn after the selection fill so they end up on top; the screen bound
		// passed is null.
		mTextSelector.getFrontHandle().draw(canvas, coordConverter, null);
		mTextSelector.getTailHandle().draw(canvas, coordConverter, null);
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == -1) // if specify page animation then do not draw magnifier
		{
			if (mIsMagnifierVisible) {
				drawMagnified(canvas);
			}
		}
	}

	protected void drawSelected(Canvas canvas, PageView coordConverter) {
		if (!isSelectedState()) {
			return;
		}

		ArrayList<CommonRect> selected = getSelectedInfo().rects;
		if (selected == null) {
			return;
		}

		Paint pnt = new Paint();
		pnt.setColor(mRectColor);
		Rect rc;
		for (CommonRect crc : selected) {
			// Each rect is logical and converted to client pixels; a rect the view cannot convert
			// (null) is skipped.
			rc = coordConverter.logicToClient(crc);
			if (rc != null) {
				canvas.drawRect(rc, pnt);
			}
		}
	}

	private boolean isSelectedState() {
		return mTextSelector == null ? false : mTextSelector.haveSelected();
	}

	private SelectedInfo getSelectedInfo() {
		return mTextSelector == null ? null : mTextSelector.getSelectedInfo();
	}

	public boolean haveMagnifier() {
		return mMagnifier == null ? false : true;
	}

	protected void drawMagnified(Canvas canvas) {
		if (mMagnifier == null) {
			return;
		}

		if (prepareMagnifierData()) {
			mMagnifier.onDraw(canvas);
		}
	}

	private boolean prepareMagnifierData() {
		if (mMagnifiable == null || mMagnifier == null) {
			return false;
		}

		if (!isSelectedState()) {
			return false;
		}

		// Only a non-null hit state that reports isSideHit leads to a lens; any other state
		// returns false before any image work.
		HitStatus hitState = mTextSelector.getHitState();
		if (hitState == null) {
			return false;
		} else if (!hitState.isSideHit()) {
			return false;
		}

		if (!mMagnifiable.getImageInfo(mImageInfo)) {
			return false;
		}

		// Source pixels are reloaded from the Magnifiable on every draw.
		if (!mMagnifier.setSourceImageData(mImageInfo.buffer, mImageInfo.width, mImageInfo.height)) {
			return false;
		}

		if (!getCenterPosOfMagnifiedArea(hitState, mCenterOfMagnifiedArea, mWhereToPutMagnified)) {
			return false;
		}

		// The target position and the center must both be set before prepareData, and onDraw runs
		// only if prepareData returns true.
		mMagnifier.setTargetPos(mWhereToPutMagnified.x, mWhereToPutMagnified.y);
		return mMagnifier.prepareData(mCenterOfMagnifiedArea.x, mCenterOfMagnifiedArea.y, false);
	}

	private boolean getCenterPosOfMagnifiedArea(HitStatus hitState, Point centerOfMagnifiedArea, Point whereToDraw) {
		boolean ret = false;
		Handle handle = null;
		// Any hit state other than eFrontHandle uses the tail handle.
		if (hitState == HitStatus.eFrontHandle) {
			handle = mTextSelector.getFrontHandle();
		} else {
			handle = mTextSelector.getTailHandle();
		}
		if (handle == null) {
			return ret;
		}

		int x = handle.getX();
		// The + binds tighter than >>, so this is (top + bottom) / 2 for non-negative sums: top
		// 100 and bottom 130 give 115.
		int y = handle.getTop() + handle.getBottom() >> 1;
		// When document and client coordinates match, the handle point is both the lens center and
		// the place to draw it.
		if (mMagnifiable.haveSameCoordsSystems()) {
			centerOfMagnifiedArea.x = x;
			centerOfMagnifiedArea.y = y;
			whereToDraw.x = x;
			whereToDraw.y = y;
			ret = true;
		} else {
			// Otherwise the client point is where the lens goes, and subtracting the
			// client-to-image offset gives the center inside the image buffer. Client (200,300)
			// with offset (10,40) samples at (190,260).
			if (mMagnifiable.docToClient(x, y, centerOfMagnifiedArea)) {
				whereToDraw.x = centerOfMagnifiedArea.x;
				whereToDraw.y = centerOfMagnifiedArea.y;
				Offset offset = new Offset();
				if (mMagnifiable.getOffsetFromClientToImage(offset)) {
					centerOfMagnifiedArea.x -= offset.x;
					centerOfMagnifiedArea.y -= offset.y;
					ret = true;
				}

			}
		}
		// Stays false when the conversion or the offset lookup fails, which suppresses the lens
		// for this frame.
		return ret;
	}

	public Magnifier getMagnifier() {
		return mMagnifier;
	}
	
	public void setMagnifierVisible(boolean visible) {
		mIsMagnifierVisible = visible;
	}
	
	public boolean isMagnifierVisible() {
		return mIsMagnifierVisible;
	}
}
