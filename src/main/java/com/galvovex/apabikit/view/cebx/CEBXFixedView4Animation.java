/*
 * Shows a fixed-layout document page for animated page turning. Nearly every paging, zoom, offset,
 * margin-free coordinate and page-box call is forwarded to a FixedTypePageView4Animation built
 * over a CEBXPageRender; this class keeps only the page bitmap, a reading-data manager and the
 * measured content size. Drawing reads the shared page state from
 * ReadingViewHandler.getPageDatas(): onDraw measures the content with getContentWH, centers and
 * clips the canvas, then paints the fuzzy layer under the page bitmap. Reading data and video
 * posters are painted straight onto the page bitmap, while selections are painted on the screen
 * canvas. The drawing in onDraw and gotoPage does nothing until setPageData has supplied a bitmap.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class CEBXFixedView4Animation extends CEBXFixedViewParent implements FixedflowRender {
	/**
	 * Built against this view in the constructor, then bound to the delegate view each time
	 * getReadingDataUIMgr is called; setCurPage asks it to recompute its layout.
	 */
	private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;

	/**
	 * The delegate that owns the real page state (current page, scale, offsets, view box); most
	 * methods below only forward to it.
	 */
	private FixedTypePageView4Animation mFixedTypePageViewImp = null;
	
	/**
	 * Stays -1 until getContentWH first measures; the animation-mode-3 branch there treats any
	 * positive width or height as already measured.
	 */
	private int mContentHeight = -1;
	
	private int mContentWidth = -1;

	public CEBXFixedView4Animation(Context context, CEBXDocWrapper docWrapper,
			long unPageCount, VolumeView volume, int iViewWidth,
			int iViewHeight, CustomViewConfig customViewConfig) {
		// The delegate gets its own CEBXPageRender over the same document wrapper, so page
		// rendering goes through it and not through this view.
		super(context, docWrapper, unPageCount, iViewWidth, iViewHeight,
				customViewConfig);

		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
		mFixedTypePageViewImp = new FixedTypePageView4Animation(context,
				new CEBXPageRender(docWrapper), unPageCount, iViewWidth,
				iViewHeight, customViewConfig,false);
		
		mVolumeView = volume;
	}
	
	@Override
	public void setPageData(Bitmap pageData) {
		// The bitmap is kept here and also in the delegate, because getPageBitmapData reads only
		// this field while the delegate draws from its own copy.
		mPageData = pageData;
		mFixedTypePageViewImp.setPageData(pageData);
	}
	
	@Override
	public void setMemHolder(ViewMemHolder memHolder) {
		// The delegate is assigned in the constructor; this guard logs and drops the holder
		// instead of throwing if it is absent.
		if (mFixedTypePageViewImp == null) {
			ReaderLog.e("CEBXFixedView", "Illegal state.");
			return;
		}

		mFixedTypePageViewImp.setMemHolder(memHolder);
	}
	
		
	@Override
	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}

	@Override
	public void setViewBox(int iViewWidth, int iViewHeight) {
		mFixedTypePageViewImp.setViewBox(iViewWidth, iViewHeight);
	}

	@Override
	public Size getViewBox() {
		return mFixedTypePageViewImp.getViewBox();
	}

	@Override
	public boolean isPendingState() {
		return mFixedTypePageViewImp.isPendingState();
	}

	@Override
	public void setPendingState() {
		mFixedTypePageViewImp.setPendingState();
	}

	@Override
	public void clearPendingState() {
		mFixedTypePageViewImp.clearPendingState();
	}

	@Override
	public ReadingDataUIMgr getReadingDataUIMgr() {
		// initialize runs on every call, and a failed initialize yields null, so callers must
		// check the result before using it.
		if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp))
			return null;
		else
			return mReadingDataUIMgr;
	}

	// ////////////////////////////////////////////////////
	// 首页、前页、后页、尾页等一些分页动作
	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public void setCurPage(long unPage) {
		mFixedTypePageViewImp.setCurPage(unPage);
		// The page change moves every annotation and selection, so the reading-data layout is
		// rebuilt right after the delegate switches pages.
		mReadingDataUIMgr.onLayoutChanged();
	}

	// /////////////////////////////////////////////////
	// 放大缩小的控制
	@Override
	public float getScale() {
		return mFixedTypePageViewImp.getScale();
	}

	@Override
	public boolean isMaxScale() {
		return mFixedTypePageViewImp.isMaxScale();
	}

	@Override
	public boolean isMinScale() {
		return mFixedTypePageViewImp.isMinScale();
	}

	@Override
	public float getMaxScale() {
		return mFixedTypePageViewImp.getMaxScale();
	}

	@Override
	public float getMinScale() {
		return mFixedTypePageViewImp.getMinScale();
	}
	
	@Override
	public void adjustZoomFactorToValidRange() {
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}

	@Override
	public boolean setScale(float fScale) {
		return mFixedTypePageViewImp.setScale(fScale);
	}

	@Override
	public int getZoomType() {
		return mFixedTypePageViewImp.getZoomType();
	}

	@Override
	public void setZoomType(int unZoomType) {
		// The one-argument form keeps the current offsets by passing false.
		setZoomType(unZoomType, false);
	}

	@Override
	public void setZoomType(int unZoomType, boolean bResetOffsets) {
		mFixedTypePageViewImp.setZoomType(unZoomType, bResetOffsets);
	}

	@Override
	public void setZoomTypeWichCorrection(int unZoomType,
			ZoomTypeCorrectionInfo zoomTypeCorrectionInfo) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(unZoomType,
				zoomTypeCorrectionInfo);
	}

	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo zoomTypeCorrectionInfo) {
		return mFixedTypePageViewImp.correctZoomType(zoomTypeCorrectionInfo);
	}

	// ///////////////////////////////////////////////////
	// 偏移量
	@Override
	public float getOffsetX() {
		return mFixedTypePageViewImp.getOffsetX();
	}

	@Override
	public void setOffsetX(float fOffsetX) {
		mFixedTypePageViewImp.setOffsetX(fOffsetX);
	}

	@Override
	public float getOffsetY() {
		return mFixedTypePageViewImp.getOffsetY();
	}

	@Override
	public void setOffsetY(float fOffsetY) {
		mFixedTypePageViewImp.setOffsetY(fOffsetY);
	}

	@Override
	public int getPageViewWidth() {
		return mFixedTypePageViewImp.getPageViewWidth();
	}

	@Override
	public int getPageViewHeight() {
		return mFixedTypePageViewImp.getPageViewHeight();
	}

	@Override
	public void setPageViewHeight(int pageViewHeight) {
		mFixedTypePageViewImp.setPageViewHeight(pageViewHeight);
	}

	@Override
	public void setPageViewWidth(int pageViewWidth) {
		mFixedTypePageViewImp.setPageViewWidth(pageViewWidth);
	}

	@Override
	public void cloneContent(PageView srcPageView) {
		ReaderLog.e("CEBXFixedView", "not implemented");
	}

	// ///////////////////////////////////////////////////
	// 页状态的控制
	@Override
	public boolean isBeginReached() {
		return mFixedTypePageViewImp.isBeginReached();
	}

	@Override
	public boolean isEndReached() {
		return mFixedTypePageViewImp.isEndReached();
	}

	@Override
	public void prevPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		// After the delegate turns the page, its freshly rendered bitmap is pushed into this view
		// so the image shown matches the new page; nextPage below does the same.
		setImageBitmap(mFixedTypePageViewImp.getPageData());
	}

	@Override
	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		setImageBitmap(mFixedTypePageViewImp.getPageData());
	}

	@Override
	public boolean flipScreen(int offset, boolean bClearOldData) {
		return mFixedTypePageViewImp.flipScreen(offset, bClearOldData);
	}

	@Override
	public boolean isSideReached(int unEdge) {
		return mFixedTypePageViewImp.isSideReached(unEdge);
	}

	@Override
	public void gotoPage(long unPageNo) {
		// The page number is recorded in the inherited field before the delegate renders, and
		// drawReadingDatas then stamps the reading data onto the newly drawn bitmap.
		mPageNum = unPageNo;
		mFixedTypePageViewImp.gotoPage(unPageNo);
		drawReadingDatas();
	}

	@Override
	public void onPageZoomOut() {
		mFixedTypePageViewImp.onPageZoomOut();
	}

	@Override
	public void onPageZoomIn() {
		mFixedTypePageViewImp.onPageZoomIn();
	}

	@Override
	public void OnFontChanged() {
		mFixedTypePageViewImp.OnFontChanged();
	}

	@Override
	public boolean drawCurPage(boolean bCleanOldData, boolean bScrollToHead,
			boolean bResetOffet) {
		return mFixedTypePageViewImp.drawCurPage(bCleanOldData, bScrollToHead,
				bResetOffet);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		// Paired with the restore at the end so the centering translate and the clip do not leak
		// into later drawing on this canvas.
		canvas.save();
		//首先得到设置的pageviewwidth/pageviewheight
		getContentWH();
		//根据设置的websyle 调整canvas到正确的位置
		canvas.translate((mViewWidth-mContentWidth)/2, (mViewHeight-mContentHeight)/2);
		//根据设置的websyle设置一下正确的clip范围 去除以前多余的范围
		canvas.clipRect(0, 0, mContentWidth, mContentHeight);
		
		// Worked example: a 1080x1920 view with 800x1200 content is translated by (140, 360) and
		// clipped to 800x1200; odd differences lose half a pixel to integer division.
		drawFixedZoomInedPage(canvas);
		canvas.restore();
	}
	
	/**
	 * Paints in two layers from the shared page data: the mFuzzyBitmap layer with mFuzzyMatrix
	 * first, when present, then the page bitmap with mClearMatrix on top; nothing is drawn while
	 * the page bitmap is null.
	 */
	private void drawFixedZoomInedPage(Canvas canvas) {

		PageDatasDeal instance = ReadingViewHandler.getPageDatas();

		if (getPageBitmapData() != null) {
			if (instance.mFuzzyBitmap != null) {
				canvas.drawBitmap(instance.mFuzzyBitmap, instance.mFuzzyMatrix, null);
			}

			canvas.drawBitmap(getPageBitmapData(), instance.mClearMatrix, null);
		}

	}
	
	
	/**
	 * Sets mContentWidth and mContentHeight to the visible page area. With no shared page data it
	 * uses the whole view. Otherwise each axis becomes the smaller of the view size and the shared
	 * page view size, and it falls back to the current page's own size when the shared size is
	 * zero or less. It also pushes the current page's scale into the delegate as a side effect.
	 */
	private void getContentWH(){
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		
		if (pageDatas == null || pageDatas.mCurPage == null) {
			mContentHeight = mViewHeight;
			mContentWidth = mViewWidth;
			return;
		}
		
		
		// 获取当前zoom值
		setScale(pageDatas.mCurPage.getScale());

		// In page-animation mode 3 the full view is used, but only once a size has been measured,
		// so the very first call still goes through the min computation below.
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3
				&& (mContentHeight>0 || mContentWidth>0)) {
			mContentHeight = mViewHeight;
			mContentWidth = mViewWidth;
			return ;
		}
		
		if(mViewHeight > pageDatas.getPageViewHeight()){
			mContentHeight = pageDatas.getPageViewHeight();
		}else{
			mContentHeight = mViewHeight;
		}
		
		if(mViewWidth > pageDatas.getPageViewWidth()){
			mContentWidth = pageDatas.getPageViewWidth();
		}else{
			mContentWidth = mViewWidth;
		}

		// Example: view height 1920 with a shared height of 0 first gives 0 above, because 1920 >
		// 0; this branch then replaces it with the current page height, say 1500.
		if (pageDatas.getPageViewHeight()<=0) {
			
			if(mViewHeight > pageDatas.mCurPage.getPageViewHeight()){
				mContentHeight = pageDatas.mCurPage.getPageViewHeight();
			}else{
				mContentHeight = mViewHeight;
			}
			
		}
		if (pageDatas.getPageViewWidth()<=0) {
			
			if(mViewWidth > pageDatas.mCurPage.getPageViewWidth()){
				mContentWidth = pageDatas.mCurPage.getPageViewWidth();
			}else{
				mContentWidth = mViewWidth;
			}
		}
	}

	@Override
	public void drawSelectContent(Canvas canvas) {
		canvas.save();
		// In animation mode 3 the selection is shifted by the negative scroll offsets before the
		// delegate draws it.
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3){
			translateCanvasBySize(canvas);
		}
		mFixedTypePageViewImp.drawSelectContent(canvas);
		canvas.restore();
		if(mReadingDataUIMgr!=null){
			//首先得到设置的pageviewwidth/pageviewheight
			getContentWH();
			//根据设置的websyle 调整canvas到正确的位置
			canvas.save();
			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3){
				translateCanvasBySize(canvas);
			}
		}
		// Reading-data selections are drawn after the delegate's selection layer, so they appear
		// on top of it.
		mReadingDataUIMgr.drawSelectContent(canvas, this);
		canvas.restore();
	}
	
	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);
	}

	@Override
	public boolean movePage(int dx, int dy) {
		boolean ret = mFixedTypePageViewImp.movePage(dx, dy);
		return ret;
	}

	private void drawReadingDatas() {
		// Draws into the page bitmap itself, so the reading data becomes part of the image later
		// shown by onDraw; a null or recycled bitmap is skipped.
		if ((getPageBitmapData() != null) && !getPageBitmapData().isRecycled()) {
			Canvas canvas = new Canvas(getPageBitmapData());

			canvas.save();
			// Only negative offsets are applied here, matching how the selection layer is shifted
			// in drawSelectContent.
			translateCanvasBySize(canvas);
			if (mReadingDataUIMgr != null) {
				mReadingDataUIMgr.draw(canvas, this);
			}
			canvas.restore();
		}
	}
	

	@Override
	public void setContentBox(boolean bUseContentBox) {
		mFixedTypePageViewImp.setContentBox(bUseContentBox);
	}

	@Override
	public boolean getContentBox() {
		return mFixedTypePageViewImp.getContentBox();
	}

	/**
	 * This view keeps no margins: the setters ignore their arguments and the getters below all
	 * return 0.
	 */
	@Override
	public void setMargin(int left, int right, int top, int bottom) {
	}

	@Override
	public void setLeftMargin(int left, boolean bAdjustPageViewWidth) {
	}

	@Override
	public void setRightMargin(int right, boolean bAdjustPageViewWidth) {
	}

	@Override
	public void setTopMargin(int top, boolean bAdjustPageViewHeight) {
	}

	@Override
	public void setBottomMargin(int bottom, boolean bAdjustPageViewHeight) {
	}

	@Override
	public int getLeftMargin() {
		return 0;

	}

	@Override
	public int getRightMargin() {
		return 0;
	}

	@Override
	public int getTopMargin() {

		return 0;
	}

	@Override
	public int getBottomMargin() {
		return 0;
	}

	@Override
	public Rect logicToClient(CommonRect docRect) {
		return mFixedTypePageViewImp.logicToClient(docRect);
	}

	public Rect VideoImageLogicToClient(CommonRect docRect) {
		return mFixedTypePageViewImp.VideoImageLogicToClient(docRect);
	}

	@Override
	public CommonRect clientToLogic(Rect clientRect) {
		return mFixedTypePageViewImp.clientToLogic(clientRect);
	}

	@Override
	public Point logicToClient(FloatPoint docPt) {
		return mFixedTypePageViewImp.logicToClient(docPt);
	}

	@Override
	public Point logicToClientNoMargin(FloatPoint docPt) {
		// Uses the same delegate conversion as logicToClient(FloatPoint).
		return mFixedTypePageViewImp.logicToClient(docPt);
	}

	@Override
	public int logicToClient(float fDocLen) {
		return mFixedTypePageViewImp.logicToClient(fDocLen);
	}

	@Override
	public FloatPoint clientToLogic(Point clientPt) {
		return mFixedTypePageViewImp.clientToLogic(clientPt);
	}

	@Override
	public int pageToLogic(int iPageLength) {
		return mFixedTypePageViewImp.pageToLogic(iPageLength);
	}

	@Override
	public CommonRect pageToLogic(Rect pageRect) {
		return mFixedTypePageViewImp.pageToLogic(pageRect);
	}

	@Override
	public boolean haveSameCoordsSystems() {
		// Always reports that this view and its page use different coordinate systems.
		return false;
	}

	@Override
	public void zeroOffsets() {
		mFixedTypePageViewImp.zeroOffsets();
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point clientPt,
			boolean bkeepCircumference) {
		return mFixedTypePageViewImp
				.updateOffsetWhenCenteredAs(clientPt, bkeepCircumference);
	}

	@Override
	public Point logicToPage(FloatPoint docPt) {
		return mFixedTypePageViewImp.logicToPage(docPt);
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}

	@Override
	public boolean updateScales() {
		return mFixedTypePageViewImp.updateScales();
	}

	@Override
	public float getFitWidthScale() {
		return mFixedTypePageViewImp.getFitWidthScale();
	}

	@Override
	public boolean getGotoPageState() {
		return mFixedTypePageViewImp.getGotoPageState();
	}

	@Override
	protected int getHorizontalBlankLength() {
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}



	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public Bitmap getPageBitmapData(){
		return mPageData;
	}
	
	@Override
	public int getCurPageNo() {
		// The long page index is narrowed to int by a plain cast.
		return (int)mFixedTypePageViewImp.getCurPage();
	}
	@Override
	public float getCurScale() {
		return mFixedTypePageViewImp.getCurScale();
	}
	

	@Override
	public CEBXDocWrapper getDocWrapper() {
		return mDocWrapper;
	}
	
	@Override
	public boolean getRightBottomPoint(FloatPoint rightBottomPt) {
		boolean bRet = false;
		CommonRect rect = new CommonRect();
		// Asks the delegate for the current page's box of type 2; the caller's point is filled
		// only when that succeeds and stays untouched otherwise. getLeftTopPoint below follows the
		// same pattern.
		bRet = mFixedTypePageViewImp.getPageBox(getCurPage(), 2,
				rect);
		if (bRet) {
			rightBottomPt.x = rect.right;
			rightBottomPt.y = rect.bottom;
		}
		return bRet;
	}
	
	@Override
	public boolean getLeftTopPoint(FloatPoint leftTopPt) {
		boolean bRet = false;
		CommonRect rect = new CommonRect();
		bRet = mFixedTypePageViewImp.getPageBox(getCurPage(), 2,
				rect);
		if (bRet) {
			
			leftTopPt.x = rect.left;
			leftTopPt.y = rect.top;
		}
		return bRet;
	}
	@Override
	public int getContentWidth() {
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		// Reads the current page's view size straight from the shared page data, with none of the
		// view-size clamping that getContentWH applies.
		return pageDatas.mCurPage.getPageViewWidth();
	}

	@Override
	public int getContentHeigth() {
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		return pageDatas.mCurPage.getPageViewHeight();
	}
	/**
	 * Shifts the canvas only by scroll offsets below zero; positive offsets are ignored. Example:
	 * offsetX -120.7 and offsetY 30 give translate(-120, 0), since the cast truncates toward zero.
	 */
	public void translateCanvasBySize(Canvas canvas){
		int offsetx = 0;
		int offsety = 0;
		if (getOffsetX()<0) {
			offsetx = (int) getOffsetX();
		}
		if (getOffsetY()<0) {
			offsety = (int) getOffsetY();
		}
		canvas.translate(offsetx, offsety);
	}
	
	@Override
	public void drawVideoImage() {
		// 创建视频播放对象
		CEBXVideoPlayerHandler videoHandler = new CEBXVideoPlayerHandler(getContext());
		// 获取视频位置
		videoHandler.getPoster(getDocWrapper(), getCurPageNo());

		// 视频数组
		ArrayList<ImageAndCommonRectFromVideoInfo> videoArrayList = videoHandler.getVodeoList();
		if (videoArrayList.size() <= 0) {
			return;
		}

		for (int i = 0; i < videoArrayList.size(); i++) {
			ImageAndCommonRectFromVideoInfo videoInfo = videoArrayList.get(i);
			CommonRect commonRect = videoInfo.getCommonRect();
			// A video without a rectangle ends the whole method, so posters after it in the list
			// are not drawn either.
			if (commonRect == null) {
				return;
			}
			Rect rect = VideoImageLogicToClient(commonRect);
			Bitmap videoBitmap = videoInfo.getVideoBitmap();
			// Each poster gets a fresh canvas on the page bitmap, so one poster's translate and
			// scale never carry over to the next.
			Canvas canvas = new Canvas(getPageBitmapData());

			float wScale = getVideoWScale(videoBitmap, rect);
			float hScale = getVideoHScale(videoBitmap, rect);

			canvas.translate(rect.left, rect.top);
			// The scales stretch the poster to exactly fill its client rectangle; a 400x400 poster
			// in a 200x100 rectangle gives wScale 0.5 and hScale 0.25.
			canvas.scale(wScale, hScale);
			canvas.drawBitmap(videoBitmap, 0, 0, new Paint());
		}
	}

	public float getVideoWScale(Bitmap bitmap, Rect rect) {
		// Target rectangle width divided by the bitmap width, computed in float so ratios below 1
		// are kept; getVideoHScale does the same for height.
		return (float) (rect.right - rect.left) / bitmap.getWidth();
	}

	public float getVideoHScale(Bitmap bitmap, Rect rect) {
		return (float) (rect.bottom - rect.top) / bitmap.getHeight();

	}

	@Override
	public boolean getMaxPageRect(Rect rect) {
		return mFixedTypePageViewImp.getMaxPageRect(rect);
	}

	@Override
	public void setIsMinPage(boolean isMinPage) {
		mFixedTypePageViewImp.setIsMinPage(isMinPage);
	}
}
