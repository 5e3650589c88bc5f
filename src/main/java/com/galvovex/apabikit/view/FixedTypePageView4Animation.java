/*
 * Renders the current page of a fixed-layout document into a bitmap and maps points and rectangles
 * between document units, page pixels and view (client) pixels. The outer view holds the page
 * number, scale, zoom type and page-box choice, and hands offsets, coordinate conversion and
 * rendering to a Drawer, by default BufferedDrawer. drawCurPage runs under the shared RENDER_LOCK:
 * it reads the page box, recomputes the minimum scale, converts the box to page pixels, clamps the
 * offsets, then renders the part of the page under the view into mPageData. flipScreen either
 * scrolls within the page in equal steps or moves to the neighbouring page aligned to the edge it
 * enters from.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView4Animation extends PageView {
	// interfaces
	protected interface Drawer {
		/**
		 * Hook for view drawing; BufferedDrawer leaves it empty, so the rendered bitmap is what
		 * the view shows.
		 */
		void onDraw(Canvas canvas);

		/**
		 * Recomputes page geometry and renders; useHistory true keeps the current offsets and
		 * scale, false treats the page as newly shown.
		 */
		boolean drawCurPage(boolean useHistory, boolean invalidate,
				boolean bPromptError);

		/**
		 * dx and dy are the raw gesture deltas; the result says whether the page can absorb the
		 * move or has hit its top or bottom edge.
		 */
		ReadingViewHandler.MovableState checkMovable(int dx, int dy);

		// returns false if the page box can't be obtained
		boolean updateScales(boolean updateViewScaleWhenZoomIsFit);

		void refreshOnOffsetUpdated();

		float getOffsetX();

		float getOffsetY();

		void cleanBufferedBitmap();

		/**
		 * when the flipping screen hold on this page, and this page centered as
		 * pt, then update the offset of drawer.
		 * 
		 * @param pt
		 *            this page should be centered as pt when the it showed.
		 * @param refresh
		 *            true if need to refresh the displaying
		 */
		boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh);

		// 逻辑坐标到视图坐标转换
		Rect logicToClient(CommonRect docRect);

		Rect VideoImageLogicToClient(CommonRect docRect);


		CommonRect clientToLogic(Rect clientRt);

		Point logicToClient(FloatPoint pt);

		FloatPoint clientToLogic(Point pt);

		void setOffsetX(float offX);

		void setOffsetY(float offY);

		void zeroOffsets();

		void updateOffset(float offsetX, float offsetY, boolean refresh);

		boolean updatePageRect(boolean correctOffset);

		boolean getPageRect(Rect dest);

		boolean getMaxPageRect(Rect dest);

		/**
		 * Direction codes are 1 left, 2 top, 3 right, 4 bottom; the result is the distance in page
		 * pixels from that view edge to the same page edge.
		 */
		int getDistanceOf(int listDirection);

		boolean getDistanceFromImageToView(Offset dest);

		int getImageHeight();

		int getImageWidth();
	}

	/**
	 * Widens the render buffer beyond the view on one side by factor times the view width or
	 * height, but only while isUsed is set.
	 */
	private static class ExpandFactorInfo {
		float factor;
		boolean isUsed;

		public ExpandFactorInfo(float factor, boolean isUsed) {
			super();
			this.factor = factor;
			this.isUsed = isUsed;
		}
	}

	/**
	 * Keeps offsets as the view's top-left relative to mPageRect's top-left in page pixels, so a
	 * view point at page pixel p sits at client p - (mPageRect origin + offset).
	 */
	class BufferedDrawer implements Drawer {
		// members
		private float mOffsetX = 0, mOffsetY = 0;
		/**
		 * Current page box in page pixels at the current scale; its origin is not always 0,0
		 * because the box comes straight from the document's page box.
		 */
		private Rect mPageRect = new Rect(0, 0, 0, 0);
		private BuffRectManager mBuffManager = new BuffRectManager();

		/**
		 * Tracks the rectangle of the page, in page pixels, that is rendered into the bitmap: the
		 * view rectangle, optionally widened, clipped to the page.
		 */
		class BuffRectManager {
			private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo(
					0, false);
			private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo(0,
					false);
			private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo(0,
					false);
			private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo(
					0, false);
			private Rect mBuffRect = new Rect(0, 0, 0, 0);
			private Point mLeftTopOfBuffRect = new Point(0, 0);

			// methods
			public boolean updateBuffRect(Rect rtPage) {
				// Expansion distances are truncated to whole pixels; with every flag false all
				// four are 0 and the buffer equals the view rectangle.
				int expandLeftDist = mLeftExpandFactor.isUsed ? (int) (mViewWidth * mLeftExpandFactor.factor)
						: 0;
				int expandRightDist = mRightExpandFactor.isUsed ? (int) (mViewWidth * mRightExpandFactor.factor)
						: 0;
				int expandTopDist = mTopExpandFactor.isUsed ? (int) (mViewHeight * mTopExpandFactor.factor)
						: 0;
				int expandBottomDist = mBtmExpandFactor.isUsed ? (int) (mViewHeight * mBtmExpandFactor.factor)
						: 0;
				Rect rtView = getViewRect();
				// copy viewRect
				Point ptLtOfView = new Point(rtView.left, rtView.top);
				mBuffRect.left = ptLtOfView.x - expandLeftDist;
				mBuffRect.top = ptLtOfView.y - expandTopDist;
				mBuffRect.right = ptLtOfView.x + mViewWidth + expandRightDist;
				mBuffRect.bottom = ptLtOfView.y + mViewHeight
						+ expandBottomDist;

				// Rect.intersect shrinks mBuffRect to the overlap when one exists and leaves it
				// unchanged when not. Example: page 800 wide centred in a 1080-wide view has
				// offset -140, so the view spans -140..940 and the buffer becomes 0..800.
				if (!mBuffRect.intersect(rtPage)) {
					ReaderLog.e(
							"FixedTypePageView",
							"buffrect not intersects with page rect!");
					return false;
				}
				return true;
			}

			public void clearAllExpands() {
				mLeftExpandFactor.isUsed = false;
				mRightExpandFactor.isUsed = false;
				mTopExpandFactor.isUsed = false;
				mBtmExpandFactor.isUsed = false;
			}

			/**
			 * Hands out a copy so callers cannot change the stored buffer rectangle.
			 */
			public Rect getBuffRectInPageCoord() {
				Rect clonedRect = new Rect(mBuffRect);
				return clonedRect;
			}

			public int getBuffRectWidth() {
				return mBuffRect.right - mBuffRect.left;
			}

			public int getBuffRectHeight() {
				return mBuffRect.bottom - mBuffRect.top;
			}

			public Rect getBuffRectInClientCoord() {
				return pageToClient(mBuffRect);
			}

			/**
			 * Adds the truncated offsets only, without mPageRect's origin, so the result is
			 * relative to the page box's corner rather than to the view.
			 */
			public Rect pageToClient(final Rect rect) {
				Rect rtClient = new Rect();
				int offX = (int) getOffsetX();
				int offY = (int) getOffsetY();
				rtClient.left = rect.left + offX;
				rtClient.right = rect.right + offX;
				rtClient.top = rect.top + offY;
				rtClient.bottom = rect.bottom + offY;
				return rtClient;
			}

			/**
			 * Returns the same reused Point on each call; a caller keeping it sees it change on
			 * the next call.
			 */
			public Point getLeftTopOfBuffRect() {
				mLeftTopOfBuffRect.x = mBuffRect.left;
				mLeftTopOfBuffRect.y = mBuffRect.top;
				return mLeftTopOfBuffRect;
			}
		}

		/**
		 * Builds the visible area in page pixels from the page origin plus the truncated offsets,
		 * sized to the view.
		 */
		private Rect getViewRect() {
			Rect viewRt = new Rect();
			viewRt.left = mPageRect.left + (int) getOffsetX();
			viewRt.top = mPageRect.top + (int) getOffsetY();
			viewRt.right = viewRt.left + mViewWidth;
			viewRt.bottom = viewRt.top + mViewHeight;
			return viewRt;
		}

		// constructor
		public BufferedDrawer() {
		}

		// methods
		@Override
		public void setOffsetX(float offX) {
			mOffsetX = offX;
		}

		@Override
		public void setOffsetY(float offY) {
			mOffsetY = offY;
		}

		@Override
		public float getOffsetX() {
			return mOffsetX;
		}

		@Override
		public float getOffsetY() {
			return mOffsetY;
		}

		@Override
		public void zeroOffsets() {
			setOffsetX(0);
			setOffsetY(0);
		}

		@Override
		public boolean drawCurPage(boolean useHistory, boolean invalidate,
				boolean bPromptError) {
			// The lock is static, so all instances of this view serialise their page renders.
			synchronized (RENDER_LOCK) {
				CommonRect rectPage = new CommonRect();
				// Runs first because logicToPage below reads the scale that updateScales may set;
				// on a new page in a fit zoom the scale is reset to the fit value. Its boolean
				// result is not read here.
				updateScales(rectPage, !useHistory);
				// get page rect in page coordinate system
				mPageRect = logicToPage(rectPage);
				mPageWidth = mPageRect.width();
				mPageHeight = mPageRect.height();

				// New pages start at the top or left on any axis where the page is at least as
				// large as the view; smaller axes are centred by repairOffset next.
				if (!useHistory) {
					setOffsetForNewPage();
				}
				// Must follow the width and height update above, since the clamping range is page
				// size minus view size.
				repairOffset();
				setTextColor();

				if (!prepareBufferedArea(rectPage, bPromptError)) {
					return false;
				}
			}
			return true;
		}

		public CommonRect getPageRect() {
			CommonRect pageRect = new CommonRect();
			updateScales(pageRect, true);
			return pageRect;
		}

		@Override
		public boolean updateScales(boolean updateViewScaleWhenZoomIsFit) {
			CommonRect rectPage = new CommonRect();
			return updateScales(rectPage, updateViewScaleWhenZoomIsFit);
		}

		/**
		 * Same as the two-argument form but for an arbitrary page number; getMaxPageRect uses it
		 * to scan pages.
		 */
		private boolean updateScales(CommonRect pageRect, int pageNum,
				boolean updateViewScaleWhenZoomIsFit) {
			if (!getPageBox(pageNum, pageRect))
				return false;
			pageRect.normalize();
			return updateMinScale(pageRect, updateViewScaleWhenZoomIsFit);
		}

		private boolean updateScales(CommonRect pageRect,
				boolean updateViewScaleWhenZoomIsFit) {
			if (!getPageBox(mCurPageNum, pageRect))
				return false;
			pageRect.normalize();
			return updateMinScale(pageRect, updateViewScaleWhenZoomIsFit);
		}

		private boolean updateMinScale(CommonRect pageRect,
				boolean updateViewScaleWhenZoomIsFit) {

			// Uses the uncached dots-per-unit, so the page size here is in pixels at scale 1 and
			// mMinScale is a multiplier on it.
			float fDocUnitToDots = getDotsPerDocUnit(); // from doc units to pixels
			float fPageWidth = (pageRect.right - pageRect.left)
					* fDocUnitToDots;
			float fPageHeight = (pageRect.bottom - pageRect.top)
					* fDocUnitToDots;
			boolean isLandscape = isHorizontalOrientation();
			// Example: page 1000x1400 px at scale 1 in a 1080x1920 view gives fit-width 1.08 and
			// fit-height about 1.37; portrait takes the smaller, 1.08.
			float fitWidthScale = mViewWidth / fPageWidth;
			if (!isLandscape) {
				mMinScale = Math.min(fitWidthScale, mViewHeight / fPageHeight);
			} else {
				// In a landscape view fit width is used unless the custom config asks for another
				// landscape zoom type, in which case the smaller fit-width or fit-height scale is
				// used; e.g. view 1920x1080 on the page above gives 1.92 or about 0.77.
				if (mCustomConfig == null) {
					mMinScale = fitWidthScale;
				} else {
					// 1: fit width
					if (mCustomConfig.getZoomTypeForLandscape() == 1)
						mMinScale = fitWidthScale;
					else {
						mMinScale = Math.min(fitWidthScale, mViewHeight
								/ fPageHeight);
					}
				}
			}
			// 1: fit width, 2: fit page
			if (updateViewScaleWhenZoomIsFit
					&& (mZoomType == 1
							|| mZoomType == 2)) {
				// setScale still clamps the fit scale to the fixed range of mScaleArray.
				setScale(mMinScale);
			}
			return true;
		}

		private void setOffsetForNewPage() {
			boolean bStdWidth = (mPageWidth >= mViewWidth);
			if (bStdWidth)
				setOffsetX(0);
			boolean bStdHeight = (mPageHeight >= mViewHeight);
			if (bStdHeight)
				setOffsetY(0);
		}

		/**
		 * Larger axes are clamped to [0, page - view]; e.g. page 1500, view 1080 keeps offset in
		 * 0..420. Smaller or equal axes are centred with a zero or negative offset, e.g. page 800,
		 * view 1080 gives (800-1080)/2 = -140.
		 */
		private void repairOffset() {
			if (mPageWidth > mViewWidth) {
				if (mOffsetX < 0)
					mOffsetX = 0;
				if (mOffsetX > mPageWidth - mViewWidth)
					mOffsetX = mPageWidth - mViewWidth;
			} else
				mOffsetX = (mPageWidth - mViewWidth) / 2;

			if (mPageHeight > mViewHeight) {
				if (mOffsetY < 0)
					mOffsetY = 0;
				if (mOffsetY > mPageHeight - mViewHeight)
					mOffsetY = mPageHeight - mViewHeight;
			} else
				mOffsetY = (mPageHeight - mViewHeight) / 2;
		}

		@Override
		public void onDraw(Canvas canvas) {
		}

		/**
		 * Renders the clipped buffer rectangle of the current page into mPageData, which must
		 * already be allocated and not recycled; returns false on any failed step.
		 */
		private boolean prepareBufferedArea(CommonRect pageRect, boolean bPrompt) {
			Rect pageRectTn = logicToPage(pageRect);

			if (!mBuffManager.updateBuffRect(pageRectTn))
				return false;

			if (mPageData == null) {
				return false;
			}

			if (mPageData.isRecycled())
				return false;
			// Pre-fills the bitmap with opaque white so areas the renderer leaves untouched are
			// not stale pixels.
			mPageData.eraseColor(0xFFFFFFFF);

			boolean bSuccess = false;
			try {
				CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
				infodev.biWidth = mBuffManager.getBuffRectWidth();
				infodev.biHeight = mBuffManager.getBuffRectHeight();
				infodev.biPixelFormat = 2;
				// Stride is width times 4 bytes, one 4-byte pixel per column.
				infodev.biStride = 4L * infodev.biWidth;
				infodev.biDPI = getDensityDpi();

				long smoothTag = getSmoothParamForRender();

				// The buffer rectangle is converted back to document units by dividing by
				// dots-per-unit times scale, so renderPage gets the area to draw in the document's
				// own units.
				CommonRect rcPage = pageToLogic(mBuffManager
						.getBuffRectInPageCoord());

				// For renderers that use mathematical coordinates the page box must be readable
				// and the rectangle is converted in place before rendering.
				if (mPageRender.isMathCoordsSystem()) {
					CommonRect pageBox = new CommonRect();

					if (!getPageBox(mCurPageNum, pageBox))
						return false;

					if (!mPageRender.convertToMathCoords(rcPage,
							mCurPageNum)) {
						return false;
					}
				}

				bSuccess = mPageRender.renderPage(infodev, mPageData,
						mCurPageNum, getDensityDpi(), rcPage, mFixedScale,
						mFixedScale, 0, smoothTag);

				if (!bSuccess) {
					if (bPrompt) {
						ReaderToast.getInstance().show(getContext(),
								R.string.error_render_page, false);
					}
					return false;
				}
			} catch (Exception e) {
				if (bPrompt) {
					ReaderToast.getInstance().show(getContext(),
							R.string.error_data_parse_error, false);
				}
				e.printStackTrace();

				return false;
			} catch (Error error) {
				error.printStackTrace();
				if (bPrompt) {
					ReaderToast.getInstance().show(getContext(),
							R.string.error_memory_exhausted, false);
				}
				return false;
			}
			return true;
		}

		/**
		 * Re-renders with the kept offsets and prompts on errors.
		 */
		@Override
		public void refreshOnOffsetUpdated() {
			drawCurPage(true, true, true);
		}

		@Override
		public void updateOffset(float offsetX, float offsetY, boolean refresh) {
			float tempOffsetX = getOffsetX();
			float tempOffsetY = getOffsetY();
			// Subtracting the negated value adds the delta; e.g. offset 200 with delta -50 becomes
			// 150. Results are truncated to whole pixels and not clamped here; clamping happens on
			// the next drawCurPage.
			tempOffsetX -= -offsetX;
			tempOffsetY -= -offsetY;
			setOffsetX((int) tempOffsetX);
			setOffsetY((int) tempOffsetY);
		}

		@Override
		public void cleanBufferedBitmap() {
			// do nothing
		}

		/**
		 * Sets the offsets so the given page-pixel point lands in the middle of the view, then
		 * clamps them; e.g. point (900,1200) in a 1080x1920 view with page origin 0,0 gives
		 * offsets (360,240).
		 */
		@Override
		public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
			Point leftTopView = new Point();
			leftTopView.x = pt.x - mViewWidth / 2;
			leftTopView.y = pt.y - mViewHeight / 2;

			Point leftTopPage = new Point();
			leftTopPage.x = mPageRect.left;
			leftTopPage.y = mPageRect.top;

			setOffsetX(leftTopView.x - leftTopPage.x);
			setOffsetY(leftTopView.y - leftTopPage.y);

			repairOffset();
			if (refresh) {
				drawCurPage(true, true, true);
			}
			return true;
		}

		/**
		 * Document units are scaled to page pixels, the view's page position subtracted, and 0.5
		 * added before truncation to round.
		 */
		@Override
		public Rect logicToClient(CommonRect docRect) {
			Rect viewRect = new Rect();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			float offsetX = getOffsetX() + mPageRect.left;
			float offsetY = getOffsetY() + mPageRect.top;
			viewRect.left = (int) (docRect.left * factorTmp - offsetX + 0.5f);
			viewRect.top = (int) (docRect.top * factorTmp - offsetY + 0.5f);
			viewRect.right = (int) (docRect.right * factorTmp - offsetX + 0.5f);
			viewRect.bottom = (int) (docRect.bottom * factorTmp - offsetY + 0.5f);

			return viewRect;
		}

		/**
		 * Like logicToClient, but a zero or negative offset (a page centred in a larger view) is
		 * ignored and only the page origin is subtracted.
		 */
		@Override
		public Rect VideoImageLogicToClient(CommonRect docRect) {
			float offsetX = mPageRect.left;
			float offsetY = mPageRect.top;
			if (getOffsetX() > 0)
				offsetX = getOffsetX() + mPageRect.left;
			if (getOffsetY() > 0)
				offsetY = getOffsetY() + mPageRect.top;
			Rect viewRect = new Rect();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			viewRect.left = (int) (docRect.left * factorTmp - offsetX + 0.5f);
			viewRect.top = (int) (docRect.top * factorTmp - offsetY + 0.5f);
			viewRect.right = (int) (docRect.right * factorTmp - offsetX + 0.5f);
			viewRect.bottom = (int) (docRect.bottom * factorTmp - offsetY + 0.5f);

			return viewRect;
		}

		/**
		 * Inverse of logicToClient; returns null when dots-per-unit times scale is below
		 * MIN_DIVDER. Offsets are truncated to int before being added.
		 */
		@Override
		public CommonRect clientToLogic(Rect clientRect) {
			CommonRect rect = new CommonRect();
			float devider = getDotsPerDocUnitFromCache() * getScale();
			if (Math.abs(devider) < MIN_DIVDER) {
				ReaderLog.e("CalculateError", "ZERO Devider !");
				rect = null;
			} else {
				int offsetX = (int) getOffsetX() + mPageRect.left;
				int offsetY = (int) getOffsetY() + mPageRect.top;
				rect.left = (clientRect.left + offsetX) / devider;
				rect.top = (clientRect.top + offsetY) / devider;
				rect.right = (clientRect.right + offsetX) / devider;
				rect.bottom = (clientRect.bottom + offsetY) / devider;
			}
			return rect;
		}

		@Override
		public Point logicToClient(FloatPoint pt) {
			Point ret = new Point();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			int offsetX = (int) getOffsetX() + mPageRect.left;
			int offsetY = (int) getOffsetY() + mPageRect.top;
			ret.x = (int) (pt.x * factorTmp - offsetX + 0.5f);
			ret.y = (int) (pt.y * factorTmp - offsetY + 0.5f);
			return ret;
		}

		@Override
		public FloatPoint clientToLogic(Point pt) {
			FloatPoint ret = new FloatPoint();
			float devider = getDotsPerDocUnitFromCache() * getScale();
			if (Math.abs(devider) < MIN_DIVDER) {
				ReaderLog.e("CalculateError", "ZERO Devider !");
				ret = null;
			} else {
				int offsetX = (int) getOffsetX() + mPageRect.left;
				int offsetY = (int) getOffsetY() + mPageRect.top;
				ret.x = (pt.x + offsetX) / devider;
				ret.y = (pt.y + offsetY) / devider;
			}
			return ret;
		}

		/**
		 * Gesture deltas are negated to get the offset change. Any move along an axis where the
		 * offset lies strictly inside (0, page - view) is allowed, as is any mostly horizontal
		 * move and any move outside fit-width zoom.
		 */
		@Override
		public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
			int moveX = -dx;
			int moveY = -dy;
			int curOffsetX = (int) getOffsetX();
			int curOffsetY = (int) getOffsetY();
			if (moveX != 0 && curOffsetX > 0 && curOffsetX < mPageWidth
					- mViewWidth) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			if (moveY != 0 && curOffsetY > 0 && curOffsetY < mPageHeight
					- mViewHeight) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			if (Math.abs(moveX) > Math.abs(moveY))
				return ReadingViewHandler.MovableState.E_OK;
			if (!isFitWidth())
				return ReadingViewHandler.MovableState.E_OK;
			// Only in fit width with a mostly vertical move are the vertical edges reported; the
			// bottom test needs exact equality, which repairOffset's clamp produces.
			if (curOffsetY == 0 && moveY > 0) {
				return ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;
			}
			if (curOffsetY == mPageHeight - mViewHeight && moveY < 0)
				return ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;
			return ReadingViewHandler.MovableState.E_OK;
		}

		@Override
		public boolean updatePageRect(boolean correctOffset) {
			// Refreshes mPageRect, mPageWidth and mPageHeight for the current page at the current
			// scale without rendering; returns false if the page box can't be obtained.
			if (!getPageRect(mPageRect))
				return false;

			mPageWidth = mPageRect.width();
			mPageHeight = mPageRect.height();

			if (correctOffset) {
				repairOffset();
			}
			return true;
		}

		@Override
		public boolean getPageRect(Rect dest) {
			CommonRect pageRect = new CommonRect();
			if (getPageBox(mCurPageNum, pageRect)) {
				pageRect.normalize();
				// The private logicToPage fills and returns dest, so this is true whenever the
				// page box was obtained.
				return (logicToPage(pageRect, dest) != null);
			} else
				return false;
		}

		@Override
		public boolean getMaxPageRect(Rect dest) {
			// Scans at most the first 20 pages, or fewer if the document is shorter, and returns a
			// rectangle at 0,0 with the largest width and largest height seen.
			int maxTimes = 20; // at most the first 20 pages
			CommonRect pageRect = new CommonRect();
			Rect pageRectTemp = new Rect();
			int w = 0, h = 0;
			int times = getMin(maxTimes, getPageCount());
			for (int i = 1; i <= times; i++) {
				// updateScales also updates mMinScale and, in a fit zoom, the scale for each page
				// scanned, so each page is measured at its own fit scale and those values stay as
				// the last page scanned left them.
				updateScales(pageRect, i, true);
				pageRectTemp = logicToPage(pageRect);
				w = getMax(w, pageRectTemp.width());
				h = getMax(h, pageRectTemp.height());
			}
			dest.left = 0;
			dest.right = w;
			dest.top = 0;
			dest.bottom = h;
			return true;
		}

		private int getMax(int x, int y) {
			return (x <= y) ? y : x;
		}

		private int getMin(int x, int y) {
			return (x <= y) ? x : y;
		}

		@Override
		public int getDistanceOf(int listDirection) {
			Rect rectView = getViewRect();

			// 1: left, 2: top, 3: right, 4: bottom
			int res = 0;
			// Example: page 0..1500 wide, view 1080 wide at offset 200 gives left distance 200 and
			// right distance 1500 - 1280 = 220. Codes other than 1 to 4 give 0.
			switch (listDirection) {
			case 1:
				res = rectView.left - mPageRect.left;
				break;
			case 3:
				res = mPageRect.right - rectView.right;
				break;
			case 2:
				res = rectView.top - mPageRect.top;
				break;
			case 4:
				res = mPageRect.bottom - rectView.bottom;
				break;
			}
			return res;
		}

		/**
		 * Reports the buffer's top-left minus the view's top-left in page pixels; e.g. a page
		 * centred with offset -140 gives x = 0 - (-140) = 140, the gap from the view edge to the
		 * rendered image.
		 */
		@Override
		public boolean getDistanceFromImageToView(Offset moveDirection) {
			int moveX, moveY;
			Point topLeftPageCoord = mBuffManager.getLeftTopOfBuffRect();
			Rect rectView = getViewRect();
			moveX = topLeftPageCoord.x - rectView.left;
			moveY = topLeftPageCoord.y - rectView.top;
			moveDirection.x = moveX;
			moveDirection.y = moveY;
			return true;
		}

		@Override
		public int getImageHeight() {
			return mBuffManager.getBuffRectHeight();
		}

		@Override
		public int getImageWidth() {
			return mBuffManager.getBuffRectWidth();
		}
	}

	// constants
	private static final String TAG = "FixedTypePageView";
	/**
	 * Page-pixel distance from a view edge to the page edge at or below which isSideReached
	 * reports the side as reached.
	 */
	private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;

	/**
	 * Scale differences smaller than this count as no change.
	 */
	private static final float DELTA_SCALE = 0.001f;
	/**
	 * Smallest usable divisor for pixel-to-document conversion; below it conversions return null
	 * or 0.
	 */
	private static final float MIN_DIVDER = 0.000001f;
	public static final Object RENDER_LOCK = new Object();

	// members
	private float[] mScaleArray = { 0.01f, 0.02f, 0.04f, 0.06f, 0.08f, 0.10f,
			0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f };

	protected int mCurPageNum = 1;

	/**
	 * Current zoom multiplier applied on top of dots-per-document-unit; page pixels = document
	 * units * dots-per-unit * mFixedScale.
	 */
	protected float mFixedScale = 1.0f;

	/**
	 * Scale that fits the current page to the view, recomputed by updateMinScale on each render or
	 * scale update.
	 */
	private float mMinScale;

	// 1: fit width, 2: fit page, 4: free zoom
	private int mZoomType = 2;

	/**
	 * true--CMP_BOX_CONTENT---contentBox，
	 * false--CMP_BOX_PAGE -----pageBox
	 * 
	 * default value is false.
	 */
	protected boolean mIsContentBox = false;

	private boolean mIsPDF = false;

	/**
	 * False while the page is being dragged so renders use the renderer's non-smooth setting; see
	 * movePage and setSmoothFlag.
	 */
	protected boolean mUseSmooth = true;

	// drawer used to draw view, can be changed dynamicly.
	protected Drawer mDrawStrategy = new BufferedDrawer();

	protected PageRender mPageRender = null;

	private CustomViewConfig mCustomConfig = null;

	public boolean mIsBitmapDraw = false;

	/**
	 * Current page size in page pixels, set from mPageRect in drawCurPage and updatePageRect; zero
	 * until one of them runs.
	 */
	private int mPageWidth, mPageHeight;

	/**
	 * Refilled on every getPageRect() call with the current page's box.
	 */
	CommonRect pageRect = null;

	public FixedTypePageView4Animation(Context context, PageRender pageRender,
			long pageCount, int viewWidth, int viewHeight) {
		super(context, pageCount, viewWidth, viewHeight);
		mPageRender = pageRender;
	}

	public FixedTypePageView4Animation(Context context, PageRender pageRender,
			long pageCount, int viewWidth, int viewHeight,
			CustomViewConfig config, boolean bIsPdf) {
		super(context, pageCount, viewWidth, viewHeight);
		mPageRender = pageRender;
		setCustomViewConfig(config);
		mIsPDF = bIsPdf;
	}

	public void setCustomViewConfig(CustomViewConfig config) {
		mCustomConfig = config;
	}

	@Override
	public PageRender getPageRender() {
		return mPageRender;
	}

	@Override
	public boolean isPendingState() {
		return !mUseSmooth;
	}

	@Override
	public void setPendingState() {
		setSmoothFlag(false);
	}

	@Override
	public void clearPendingState() {
		setSmoothFlag(true);
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public long getCurPage() {
		return mCurPageNum;
	}

	@Override
	public void setCurPage(final long pageIndex) {
		// Only a real change clears the drawer's buffer; the long index is narrowed to int.
		if (mCurPageNum != pageIndex) {
			mCurPageNum = (int) pageIndex;
			if (mDrawStrategy != null) {
				mDrawStrategy.cleanBufferedBitmap();
			}
		}
	}

	@Override
	public float getScale() {
		return mFixedScale;
	}

	@Override
	public boolean isMaxScale() {
		return mFixedScale >= mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public boolean isMinScale() {
		return mFixedScale <= getMinScale();
	}

	@Override
	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public float getMinScale() {
		return mMinScale;
	}

	/**
	 * Clamps to [mMinScale, 4.0], unlike setScale whose lower bound is the 0.01 step.
	 */
	@Override
	public void adjustZoomFactorToValidRange() {
		if (mFixedScale < getMinScale()) {
			// clamp to the minimum scale
			mFixedScale = getMinScale();
		}
		float maxScale = mScaleArray[mScaleArray.length - 1];
		if (mFixedScale > maxScale) {
			mFixedScale = maxScale;
		}
	}

	@Override
	public boolean setScale(float scale) {
		boolean bResult = true;

		// Returns false when the request was clamped; e.g. 5.0 becomes 4.0 and 0.005 becomes 0.01,
		// both returning false.
		if (scale < mScaleArray[0]) {
			scale = mScaleArray[0];
			bResult = false;
		} else {
			float rMax = mScaleArray[mScaleArray.length - 1];
			if (scale > rMax) {
				scale = rMax;
				bResult = false;
			}
		}

		float rOld = mFixedScale;
		mFixedScale = scale;
		// The buffer is cleared only for changes of at least DELTA_SCALE, so tiny float drift does
		// not force a re-render.
		if (Math.abs(rOld - mFixedScale) >= DELTA_SCALE) {
			if (mDrawStrategy != null) {
				mDrawStrategy.cleanBufferedBitmap();
			}
		}

		return bResult;
	}

	@Override
	public int getZoomType() {
		return mZoomType;
	}

	@Override
	public void setZoomType(int zoomType) {
		// call overloading function
		setZoomType(zoomType, false);
	}

	/**
	 * Without bAdjustZoomType the type is stored as given; with it, the type is re-derived from
	 * the page and view sizes.
	 */
	public void setZoomType(int zoomType, boolean bAdjustZoomType) {
		if (!bAdjustZoomType) {
			mZoomType = zoomType;
		} else {
			setZoomTypeWichCorrection(zoomType, null);
		}
	}

	public void setZoomTypeWichCorrection(final int zoomType,
			ZoomTypeCorrectionInfo corrected) {
		mZoomType = zoomType;
		correctZoomType(corrected);
	}

	/**
	 * Derives the zoom type from the current sizes: page width within 1 px of the view width gives
	 * 1 in landscape and 2 in portrait, page height within 1 px of view height gives 2, anything
	 * else 4.
	 */
	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo corrected) {
		boolean bRet = false;
		boolean bCorrected = true;
		int oldZoomType = mZoomType;
		// The single-pass loop lets each case break out to the shared result handling below.
		do {
			bRet = true;
			int pageWidth = mPageWidth;
			int pageHeight = mPageHeight;
			// Falls back to the drawer's page rect when no render has set the cached size yet; if
			// that fails the method returns without touching corrected.
			if (pageWidth == 0 || pageHeight == 0) {
				Rect clientBox = new Rect();
				if (mDrawStrategy.getPageRect(clientBox) == false) {
					return false;
				}
				pageWidth = clientBox.width();
				pageHeight = clientBox.height();
			}
			// With a zero view size no case is chosen, the type stays as it was and false is
			// returned.
			if (mViewWidth == 0 || mViewHeight == 0) {
				bRet = false;
				break;
			}
			if (isNearlyEqual(mViewWidth, pageWidth)) {
				boolean bLandscape = isHorizontalOrientation();
				mZoomType = bLandscape ? 1 : 2;
				break;
			}
			if (isNearlyEqual(mViewHeight, pageHeight)) {
				mZoomType = 2;
				break;
			}
			mZoomType = 4;
		} while (false);
		// corrected.corrected is set to true when the zoom type was left unchanged and false when
		// it was changed.
		if (corrected != null) {
			bCorrected = (oldZoomType == mZoomType);
			corrected.corrected = bCorrected;
		}
		return bRet;
	}

	@Override
	public float getOffsetX() {
		return mDrawStrategy.getOffsetX();
	}

	@Override
	public void setOffsetX(float offsetX) {
		mDrawStrategy.setOffsetX(offsetX);
	}

	@Override
	public float getOffsetY() {
		return mDrawStrategy.getOffsetY();
	}

	@Override
	public void setOffsetY(float offsetY) {
		mDrawStrategy.setOffsetY(offsetY);
	}

	/**
	 * Copies page, scale, offsets and zoom type from another view; offsets go into this view's own
	 * drawer.
	 */
	@Override
	public void cloneContent(PageView source) {
		super.cloneContent(source);
		mCurPageNum = (int) source.getCurPage();
		mFixedScale = (source).getScale();
		setOffsetX(source.getOffsetX());
		setOffsetY(source.getOffsetY());
		mZoomType = (source).getZoomType();
	}

	/**
	 * Adds the given amounts to the drawer's current offsets.
	 */
	public void computeOffset(float x, float y) {
		mDrawStrategy.updateOffset(x, y, true);
	}

	@Override
	public boolean isBeginReached() {
		return mCurPageNum <= 1;
	}

	@Override
	public boolean isEndReached() {
		return mCurPageNum >= mPageCount;
	}

	/**
	 * At page 1 the target 0 is rejected by gotoPage's range check, so nothing happens.
	 */
	@Override
	public void prevPage(boolean bStoreKernelPosition) {
		gotoPage(mCurPageNum - 1);
	}

	@Override
	public void nextPage(boolean bStoreKernelPosition) {
		if (mCurPageNum != mPageCount)
			gotoPage(mCurPageNum + 1);
	}

	public boolean flipScreen(int listDirection, boolean moveToPrevPageIfSideReached) {
		boolean res = false;

		// Refreshes the page rect and clamps offsets first, so the side test below uses the
		// current page geometry.
		mDrawStrategy.updatePageRect(true);

		// Within DISTANCE_FOR_MOVABLE_CHECK pixels of the side, the page number changes directly,
		// without gotoPage's scale update, and the new page is shown from the edge facing the
		// direction of travel.
		if (isSideReached(listDirection)) {
			// go to prev page or next page
			if (moveToPrevPageIfSideReached) {
				if (isBegin()) {
					return false;
				}
				mCurPageNum--;
			} else {
				if (isEnd()) {
					return false;
				}
				mCurPageNum++;
			}

			// 1: left, 2: top, 3: right, 4: bottom
			switch (listDirection) {
			case 1: {
				showRightPart();
				break;
			}
			case 2: {
				showBottomPart();
				break;
			}
			case 3: {
				showLeftPart();
				break;
			}
			case 4: {
				showTopPart();
				break;
			}
			default:
				break;
			}
			res = true;
		} else {
			// Otherwise scrolls within the page; left and top moves decrease the offset.
			boolean isVertical = MotionDirection.isVertical(listDirection);
			int correlatedViewSize = isVertical ? mViewHeight : mViewWidth;
			boolean isNegativeDirection = (listDirection == 1 || listDirection == 2);
			res = showScreen(isVertical, listDirection, correlatedViewSize,
					isNegativeDirection);
		}

		return res;
	}

	/** 左边对齐显示 */
	private boolean showLeftPart() {
		// 水平左边设置
		mDrawStrategy.setOffsetX(0);
		// drawCurPage recomputes the page rect for the new page and then clamps the offset.
		return drawCurPage(true, true, false);
	}

	/** 顶部对齐显示 */
	private boolean showTopPart() {
		// 垂直上对齐设置
		mDrawStrategy.setOffsetY(0);
		return drawCurPage(true, true, false);
	}

	/** 右边对齐显示 */
	private boolean showRightPart() {
		boolean res = false;

		Rect rtClient = new Rect();
		if (mDrawStrategy.getPageRect(rtClient)) {
			// The offset is the new page rect's right edge minus the view width, the largest
			// in-range offset when that rect starts at x 0; drawCurPage then clamps it with
			// repairOffset.
			int offsetX = rtClient.right - mViewWidth;
			// 水平右边设置
			setOffsetX(offsetX);
			res = drawCurPage(true, true, false);
		}
		return res;
	}

	/** 判断两个值是否在误差范围内 */
	private boolean isNearlyEqual(int x, int y) {
		// Treats values within 1 pixel as equal so rounding in page-size conversion does not break
		// zoom-type detection.
		if (Math.abs(x - y) <= 1) {
			return true;
		} else {
			return false;
		}
	}

	/** 底部对齐显示 */
	private boolean showBottomPart() {
		boolean res = false;

		Rect rtClient = new Rect();
		if (mDrawStrategy.getPageRect(rtClient)) {
			// Same approach as showRightPart for the vertical axis: page rect bottom minus view
			// height, then clamped in drawCurPage.
			int offsetY = rtClient.bottom - mViewHeight;

			// 垂直下对齐设置
			setOffsetY(offsetY);
			res = drawCurPage(true, true, false);
		}
		return res;
	}

	private boolean showScreen(boolean isVertical, int listDirection,
			int correlatedViewSize, boolean negative) {
		boolean res = false;

		// A zero view size would divide by zero in ceiling, so the step is skipped.
		if (correlatedViewSize == 0) {
			return res;
		}
		int distance = mDrawStrategy.getDistanceOf(listDirection);
		// Splits the remaining distance into equal steps no larger than about a view; e.g.
		// distance 2500 and view 1080 give 3 screens and a step of 2500/3 + 1 = 834.
		int numOfscreens = ceiling(distance, correlatedViewSize);
		if (numOfscreens == 0) {
			return res;
		}
		int moved = distance / numOfscreens + 1;

		if (negative) {
			moved = -moved;
		}
		drawMovedOnOneDimension(moved, isVertical);
		res = true;

		return res;
	}

	private void drawMovedOnOneDimension(int inc, boolean isVertical) {
		if (isVertical) {
			drawMoved(0, inc);
		} else {
			drawMoved(inc, 0);
		}
	}

	/**
	 * BufferedDrawer.updateOffset changes the stored offsets only; rendering happens on the next
	 * drawCurPage.
	 */
	private void drawMoved(int moveX, int moveY) {
		mDrawStrategy.updateOffset(moveX, moveY, true);
	}

	/**
	 * Integer ceiling for positive values; e.g. (2500 + 1079) / 1080 = 3.
	 */
	private int ceiling(int dividend, int divisor) {
		return (dividend + divisor - 1) / divisor;
	}

	public boolean isSideReached(int listDirection) {
		boolean res = false;

		int distance = mDrawStrategy.getDistanceOf(listDirection);
		if (distance <= DISTANCE_FOR_MOVABLE_CHECK) {
			res = true;
		}
		return res;
	}

	/**
	 * Out-of-range indices are ignored. mIsGoingToPage is true while scales are updated so
	 * getGotoPageState reports the switch; if the update fails the page number has already changed
	 * but nothing is drawn.
	 */
	@Override
	public void gotoPage(final long pageIndex) {
		if (pageIndex < 1 || pageIndex > mPageCount)
			return;
		mIsGoingToPage = true;

		mCurPageNum = (int) pageIndex;
		if (mDrawStrategy != null) {
			if (!updateScales()) {
				mIsGoingToPage = false;
				return;
			}
			mDrawStrategy.cleanBufferedBitmap();
		}
		mIsGoingToPage = false;
		drawCurPage(true, true, false);
	}

	@Override
	public void onPageZoomOut() {
		// At the minimum scale a toast is shown instead of zooming.
		if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE) {
			ReaderToast.getInstance().show(this.getContext(),
					R.string.error_zoomout, false);
			return;
		}

		float rNew = mFixedScale;
		int nScale;
		// Picks the largest step below the current scale; if none is below, the scale stays as it
		// is.
		for (nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
			if (mScaleArray[nScale] < rNew) {
				rNew = mScaleArray[nScale];
				break;
			}
		}
		boolean bResult = true;
		// Stepping to or below the fit scale snaps to mMinScale and switches to a fit zoom type;
		// e.g. scale 1.5 with min 1.08 steps to 1.0, snaps to 1.08 and becomes fit page in
		// portrait, while 3.0 steps to 2.5 and becomes free zoom.
		if (rNew <= mMinScale) {
			rNew = mMinScale;
			bResult = false;
		}
		mFixedScale = rNew;

		if (bResult) {
			mZoomType = 4;
		} else {
			boolean bLandscape = isHorizontalOrientation();
			mZoomType = bLandscape ? 1 : 2;
		}
		mDrawStrategy.cleanBufferedBitmap();
	}

	/**
	 * 根据视图宽高判断横屏竖屏
	 */
	private boolean isHorizontalOrientation() {
		return mViewWidth > mViewHeight;
	}

	@Override
	public void onPageZoomIn() {
		// At the largest step a toast is shown instead of zooming.
		if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomin, false);
			return;
		}

		float rNew = mFixedScale;
		// Picks the smallest step above the current scale; e.g. 1.08 becomes 1.5 and the zoom type
		// becomes free zoom.
		for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
			if (mScaleArray[nScale] > rNew) {
				rNew = mScaleArray[nScale];
				break;
			}
		}
		mFixedScale = rNew;
		if (mFixedScale > mScaleArray[mScaleArray.length - 1]) {
			mFixedScale = mScaleArray[mScaleArray.length - 1];
		}

		mZoomType = 4;
		mDrawStrategy.cleanBufferedBitmap();
	}

	// 字体改变之后，清除bitmap缓存
	@Override
	public void OnFontChanged() {
		if (mDrawStrategy != null) {
			mDrawStrategy.cleanBufferedBitmap();
		}
	}

	@Override
	public boolean drawCurPage(boolean useHistory, boolean invalidate,
			boolean bPromptError) {
		if (mDrawStrategy == null) {
			return false;
		}
		// The base class work runs first and only the drawer's result is returned.
		super.drawCurPage(useHistory, invalidate, bPromptError);
		return mDrawStrategy.drawCurPage(useHistory, invalidate, bPromptError);
	}

	public CommonRect getPageRect() {

		pageRect = new CommonRect();

		return getPageBox(mCurPageNum, pageRect) ? pageRect : null;
	}

	// 判断mOffsetX mOffsetY是否到达页边界，决定能否继续移动
	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mDrawStrategy.checkMovable(dx, dy);
	}

	/**
	 * Dragging sets mUseSmooth directly rather than through setSmoothFlag, so the buffer is not
	 * cleared; clearPendingState later restores it through setSmoothFlag.
	 */
	@Override
	public boolean movePage(int moveX, int moveY) {
		// 平移过程中关闭smooth
		mUseSmooth = false;

		// 改变当前绘图范围
		mDrawStrategy.updateOffset(moveX, moveY, true);
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void drawSelectContent(Canvas canvas) {
		if (mExtraDrawer != null) {
			mExtraDrawer.draw(canvas);
		}
	}

	@Override
	public void setContentBox(boolean bSet) {
		if (mIsContentBox != bSet) {
			mIsContentBox = bSet;
			mDrawStrategy.cleanBufferedBitmap();
		}
	}

	@Override
	public boolean getContentBox() {
		return mIsContentBox;
	}

	@Override
	public Rect logicToClient(CommonRect rectLogic ) {
		return (mDrawStrategy == null) ? null : mDrawStrategy
				.logicToClient(rectLogic);
	}

	public Rect VideoImageLogicToClient(CommonRect rectLogic ) {
		return (mDrawStrategy == null) ? null : mDrawStrategy
				.VideoImageLogicToClient(rectLogic);
	}

	@Override
	public CommonRect clientToLogic(Rect rectClient) {
		return (mDrawStrategy == null) ? null : mDrawStrategy
				.clientToLogic(rectClient);
	}

	@Override
	public Point logicToClient(final FloatPoint ptLogic) {
		return (mDrawStrategy == null) ? null : mDrawStrategy
				.logicToClient(ptLogic);
	}

	@Override
	public int logicToClient(final float len) {
		// Scales a length in document units to pixels, truncating rather than rounding.
		float factorTmp = getDotsPerDocUnitFromCache() * getScale();
		return (int) (len * factorTmp);
	}

	@Override
	public FloatPoint clientToLogic(final Point ptClient) {
		return (mDrawStrategy == null) ? null : mDrawStrategy
				.clientToLogic(ptClient);
	}

	/**
	 * Returns 0 rather than dividing when dots-per-unit times scale is below MIN_DIVDER.
	 */
	public int pageToLogic(final int len) {
		float devider = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(devider) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return 0;
		}
		return (int) (len / devider);
	}

	/**
	 * Converts a page-pixel rectangle to document units; returns null under the same divisor
	 * guard, otherwise no rounding is applied.
	 */
	public CommonRect pageToLogic(final Rect rtPage) {
		CommonRect rtDocRet = new CommonRect();
		float devider = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(devider) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return null;
		} else {
			rtDocRet.left = rtPage.left / devider;
			rtDocRet.right = rtPage.right / devider;
			rtDocRet.top = rtPage.top / devider;
			rtDocRet.bottom = rtPage.bottom / devider;
		}
		return rtDocRet;
	}

	@Override
	public void zeroOffsets() {
		setOffsetX(0);
		setOffsetY(0);
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point ptCenterViewAs,
			boolean refresh) {
		return mDrawStrategy.updateOffsetWhenCenteredAs(ptCenterViewAs, refresh);
	}

	/**
	 * Convert pt in document coordinate system to pt in device pixels of the
	 * page.
	 */
	@Override
	public Point logicToPage(final FloatPoint pt) {
		float rCurScale = getScale();
		return new Point(
				logicToPage(pt.x, rCurScale),
				logicToPage(pt.y, rCurScale));
	}

	private int logicToPage(final float val, final float rCurScale) {
		// Adds 0.5 before truncation to round non-negative values to the nearest pixel; e.g. 10.6
		// becomes 11.
		return (int) (getDotsPerDocUnitFromCache() * val * rCurScale + 0.5f);
	}

	public Rect logicToPage(final CommonRect cmRect) {
		Rect rectPage = new Rect();
		return logicToPage(cmRect, rectPage);
	}

	private Rect logicToPage(final CommonRect cmRect, Rect rectPage) {
		float rCurScale = getScale();
		rectPage.left = logicToPage(cmRect.left, rCurScale);
		rectPage.top = logicToPage(cmRect.top, rCurScale);
		rectPage.right = logicToPage(cmRect.right, rCurScale);
		rectPage.bottom = logicToPage(cmRect.bottom, rCurScale);
		return rectPage;
	}

	/**
	 * Changes only when the flag differs, and clears the drawer's buffer so the next render uses
	 * the new smoothing.
	 */
	private void setSmoothFlag(boolean bUseSmooth) {
		if (mUseSmooth != bUseSmooth) {
			mUseSmooth = bUseSmooth;
			mDrawStrategy.cleanBufferedBitmap();
		}
	}

	/**
	 * Lets the drawer recompute the minimum scale, and set a fit scale in fit zooms, then raises
	 * the current scale to the minimum if it fell below.
	 */
	@Override
	public boolean updateScales() {
		if (!mDrawStrategy.updateScales(true))
			return false;

		float rMinScale = getMinScale();
		if (this.getCurScale() < rMinScale) {
			setScale(rMinScale);
		}
		return true;
	}

	public float getFitWidthScale() {
		CommonRect pageRect = new CommonRect();

		// Returns 0 when the page box can't be read; otherwise view width over page width in
		// pixels at scale 1.
		if (!getPageBox(mCurPageNum, pageRect)) {
			ReaderLog.e(TAG, "GetPageBox failed when getFitWidthScale");
			return 0;
		}

		pageRect.normalize();
		float fDocUnitToDots = getDotsPerDocUnit(); // from doc units to pixels
		float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;
		float fScale = mViewWidth / fPageWidth;
		return fScale;
	}

	@Override
	public boolean getGotoPageState() {
		return this.mIsGoingToPage;
	}

	private boolean isFitWidth() {
		int zoomType = getZoomType();
		// 1: fit width
		return zoomType == 1;
	}

	public float getCurScale() {
		return mFixedScale;
	}

	/**
	 * 取页面框；非内容框且非PDF时，与页面框(类型1)求交集。
	 */
	public boolean getPageBox(long pageNumber, int pageBoxType, CommonRect pgBox) {
		// content box and PDF pages are not cropped
		boolean retApp = true;
		// For a content box or a PDF the render's box is only normalised. Otherwise it is cut to
		// the overlap with the render's type 1 box, and true needs both lookups to succeed.
		boolean ret = mPageRender.getPageBox(pageNumber, pageBoxType, pgBox);
		if (mIsContentBox || mIsPDF) {
			pgBox.normalize();
			if (ret == true)
				return true;
			else
				return false;
		}
		CommonRect pageRectApp = new CommonRect();
		retApp = mPageRender.getPageBox(pageNumber, 1, pageRectApp);
		// When the boxes don't overlap, pgBox takes the values of a newly built CommonRect.
		pageRectApp = getBoxIntersect(pageRectApp, pgBox);
		pgBox.bottom = pageRectApp.bottom;
		pgBox.left = pageRectApp.left;
		pgBox.right = pageRectApp.right;
		pgBox.top = pageRectApp.top;
		pgBox.normalize();
		if (ret == true && retApp == true)
			return true;
		else
			return false;

	}

	/**
	 * 返回两个相交(或相切)矩形公共部分,不相交时返回空矩形
	 */
	private CommonRect getBoxIntersect(CommonRect box1, CommonRect box2) {
		CommonRect res = new CommonRect();
		if (isIntersect(box1, box2)) {
			res.SetRectValue(max(box1.left, box2.left),
					max(box1.top, box2.top), min(box1.right, box2.right),
					min(box1.bottom, box2.bottom));
		}
		return res;
	}

	/**
	 * 判断两个矩形是否相交或者相切
	 */
	private boolean isIntersect(CommonRect box1, CommonRect box2) {
		// Boxes that only share an edge count as intersecting because the tests use <= and >=.
		if ((box1.left <= box2.right) && (box1.right >= box2.left)
				&& ((box1.top <= box2.bottom) && (box1.bottom >= box2.top)))
			return true;
		else
			return false;
	}

	private float min(float x, float y) {
		return (x > y) ? y : x;
	}

	private float max(float x, float y) {
		return (x < y) ? y : x;
	}

	/**
	 * Box type 2 is requested when the content box is selected, 0 otherwise.
	 */
	protected boolean getPageBox(long pagenum, CommonRect pageBox) {
		return getPageBox(pagenum,
				mIsContentBox ? 2
						: 0, pageBox);
	}

	protected void setTextColor() {
		mPageRender.setTextColor(Color.argb(0xFF, 0, 0, 0));
	}

	protected long getSmoothParamForRender() {
		return mPageRender.getSmoothParamForRender(mUseSmooth);
	}

	protected float getDotsPerDocUnit() {
		return LengthConverter.milliMetersToDots(
				mPageRender.getMmsPerDocUnit(), getDensityDpi());
	}

	/**
	 * Computes dots-per-document-unit once and reuses it for every later conversion on this view.
	 */
	private float getDotsPerDocUnitFromCache() {
		if (!mDocUnitToDotsGot) {
			mDocUnitToDots = getDotsPerDocUnit();
			mDocUnitToDotsGot = true;
		}
		return mDocUnitToDots;
	}

	@Override
	public boolean getImageInfo(Magnifiable.ImageInfo imageInfo) {

		// The pixel buffer comes from the base class memory holder, while the size is that of the
		// drawer's buffer rectangle.
		int[] buffer = mMemHolder.getMemory();

		if (buffer == null) {
			return false;
		}
		imageInfo.buffer = buffer;
		imageInfo.width = mDrawStrategy.getImageWidth();
		imageInfo.height = mDrawStrategy.getImageHeight();
		return true;
	}

	@Override
	public boolean getMaxPageRect(Rect rectPage) {
		return mDrawStrategy.getMaxPageRect(rectPage);
	}

	/**
	 * Client and image coordinates differ by the offset reported from getOffsetFromClientToImage.
	 */
	@Override
	public boolean haveSameCoordsSystems() {
		return false;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset clientToImage) {
		return mDrawStrategy.getDistanceFromImageToView(clientToImage);
	}

	public Bitmap getPageData() {
		return mPageData;
	}

	@Override
	public void setPageData(Bitmap bitmap) {
		mPageData = bitmap;
	}

	@Override
	public Bitmap getPageBitmapData() {
		return mPageData;
	}

	/**
	 * Size of the current page in page pixels, set by the last render or page-rect update.
	 */
	@Override
	public int getPageViewWidth() {
		return mPageWidth;
	}

	@Override
	public int getPageViewHeight() {
		return mPageHeight;
	}

	@Override
	public void setPageViewWidth(int pageWidth) {
	}

	@Override
	public void setPageViewHeight(int pageHeight) {
		mPageHeight = pageHeight;
	}

	@Override
	public void setIsMinPage(boolean isMinPage) {
		mCustomConfig.isMinPage(isMinPage);
	}
}
