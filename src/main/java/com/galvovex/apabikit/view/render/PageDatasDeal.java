/*
 * Keeps three screen-sized page bitmaps (previous, current and next) plus one render target for a
 * reading view, and drives a background RenderPagesTask thread that fills them. Navigation, zoom
 * and goto methods queue PageTaskInfo tasks. The thread reports each finished task through
 * mCallBack, which posts a Message to TaskHandler on the looper of the thread that built this
 * object. The handler swaps the rendered bitmap into the matching slot, stamps header and footer
 * info in reflow mode, and refreshes either the VolumeView or the ViewPagerScroll, chosen by the
 * page-animation setting. init or initSwitch must run before any navigation, because they create
 * the page views and start the render thread.
 */
package com.galvovex.apabikit.view.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FileHistoryInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXReflowView4Animation;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabikit.view.cebx.RenderInfo;
import com.galvovex.apabikit.view.cebx.search.BookContentReflowSearcher;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.epub.EPUBPageView4Animation;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;
import com.galvovex.apabikit.view.txt.TXTReadingViewHandler;
import com.galvovex.apabikit.view.txt.TxtRenderResult;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PageDatasDeal {
	
	/**
	 * Base sizes in density-independent units; initHeaderAndFooterParms scales most of them by
	 * display density, but drawPowerInfo also uses HEADER_FOOTER_FONT_SIZE unscaled as a pixel
	 * inset from the right and bottom edges.
	 */
	private final int HEADER_FOOTER_FONT_SIZE = 15;
	private final int HEADER_FOOTER_BOTTOM_V_MARGIN = 15;
	private final int HEADER_FOOTER_H_MARGIN = 15;
	private final int HEADER_FOOTER_TOP_V_MARGIN = 15;
	private final int BAT_EXTERNAL_RECT_WIDTH = 17;
	private final int BAT_EXTERNAL_RECT_HEIGHT = 10;
	
	/**
	 * Pixel values derived from the constants above in initHeaderAndFooterParms; they stay zero
	 * until init or initSwitch has run.
	 */
	private float headerAndFooterFontSize;
	private int batExternalRectWidth;
	private int batExternalRectHeight;
	private int headerAndFooterTopVMargin;
	/**
	 * Read from a dimension resource; drawChapterInfo reserves five times this width for the other
	 * header and footer items.
	 */
	private int headerAndFooterMaxLength;
	
	ReadingViewHandler mHandler = null;
	/**
	 * Created in init or initSwitch; every render request goes through addTask on this object, so
	 * navigation before init fails.
	 */
	RenderPagesTask renderRunnalble = null;
	public VolumeView mVolume = null;
	public ViewPagerScroll mViewPager = null;
	public PageView mCurPage = null;
	public PageView mRenderPage = null;
	BookContentReflowSearcher mSearcher = null;
	/**
	 * Page slots are rotated and exchanged with the render target rather than copied, so at any
	 * moment each of these fields holds its own distinct bitmap.
	 */
	public Bitmap mCurPageData = null;
	public Bitmap mNextPageData = null;
	public Bitmap mPrePageData = null;
	public Bitmap mRenderBitmap = null;
	/**
	 * Only allocated for fixed layout (non-reflow); handed to the render thread alongside the
	 * render target.
	 */
	public Bitmap mFuzzyBitmap = null;
	public Matrix mMatrix = new Matrix();
	/** 辅助绘图矩阵，清空原始渲染内容和显示模糊的矩阵 */
	public Matrix mFuzzyMatrix = new Matrix();
	/**
	 * Both auxiliary matrices are reset when a current page arrives and are then translated by
	 * drags and scaled by point zoom, so they track the view since the last render.
	 */
	public Matrix mClearMatrix = new Matrix();
	public boolean mIsGotoing = false;
	public boolean mOnConfigChanged = false;
	public long mCurPageNum;
	public boolean mDisplay_OriginalDrawing;
	public boolean mIsNewFile;
	public boolean mCurShowed;
	public boolean mOndestory;
	private boolean isOpened;
	/**
	 * True while the user drags; TaskHandler ignores current-page results and skips all view
	 * refreshes while it is set, so the bitmap under the moving view is never swapped.
	 */
	private Boolean pageIsMoving = false;
	private boolean mIsReflow = true;
	
	/**
	 * Fraction of battery charge, expected in 0..1: drawPowerInfo fills batExternalRectWidth *
	 * batPercent of the battery outline, so 0.5 fills half.
	 */
	public static float batPercent;
	/**
	 * Slot codes returned by getPagePosType; task types also use the numbers 0, 1, 4, 5, 6 and 8,
	 * of which TaskHandler treats only 6 and 8 specially.
	 */
	public static final int NONE = -1;
	public static final int CUR = 1;
	public static final int PRE = 2;
	public static final int NEXT = 3;
	/**
	 * Static, set by the click navigation methods before they delegate to the VolumeView.
	 */
	public static int mDirection;
	private Handler mTaskHandler = new TaskHandler();
	public int mFileType;
	private int mScreenContentWidth = 0;
	private int mScreenContentHeight = 0;
	
	/** 适应页面时页面的初始缩放比例 */
	public float mFixedMinScaleFitPage = 1;
	/**
	 * Page number for which a type-6 task was last queued; -1 makes the first initTasks in fixed
	 * layout queue one.
	 */
	private long mFuzzyPageNum = -1;
	/**
	 * Scale seen at the last zoom refresh; refreshPagesOnZoom compares against it to skip
	 * reparsing when the scale did not change.
	 */
	private float lastScale = -1;
	
	@SuppressLint("HandlerLeak")
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Stays -1 for skipped or discarded results, so the CUR-only work below is not done
			// and drawHeaderAndFooters returns without drawing.
			int what = -1;
			// The task comes back under the key that mCallBack.rendered stores it with.
			PageTaskInfo pageTask = (PageTaskInfo) msg.getData().getSerializable("pageTask");
			refreshRenderInfo();
			CxFlowRenderResult dataBack = pageTask.getRenderResult();
			Rect rect = pageTask.getPageRect();
			// The slot is decided from mCurPageNum at delivery time, so a result for a page that
			// is no longer adjacent after a turn becomes NONE and its data is destroyed.
			switch(getPagePosType(pageTask)) {
			case CUR:
				// During a drag the current result is dropped; what stays -1, and the check below
				// returns anyway.
				if(!pageIsMoving) {
					// msg.arg1 carries the render count captured when the callback fired, which
					// replacePageData compares with the thread's present count.
					mCurPageData = replacePageData(mCurPageData, rect, msg.arg1);
					what = CUR;
				}break;
			case PRE:
				what = PRE;
				mPrePageData = replacePageData(mPrePageData, rect, msg.arg1);				
				break;
			case NEXT:
				mNextPageData = replacePageData(mNextPageData, rect, msg.arg1);				
				what = NEXT;
				break;
			case PageDatasDeal.NONE:
				pageTask.destoryPageData();
				break;
			// A type-6 result only updates the fit-page scale; refreshViewData later flags the
			// VolumeView to draw the fuzzy bitmap.
			case 6:
				what = 6;
				mFixedMinScaleFitPage = pageTask.getMinScalFitPage();
				break;
			// A type-8 result only records the largest page rectangle used for centring at minimum
			// scale, and returns before any refresh.
			case 8:
				pageRect = pageTask.getMaxPageRect();
				return;
			default:
				pageTask.destoryPageData();
				break;
			}
			// While the render thread is stopping or a drag is in progress, swapped data is kept
			// but the views are not refreshed.
			if(renderRunnalble.mIsStoping || pageIsMoving) {
				return;
			}
			if(what == CUR) {
				if (mHandler.mProgressDialog != null && mHandler.mProgressDialog.isShowing()){
					mHandler.mProgressDialog.dismiss();
				}
				// Runs the handler's dividePage only for the first current page this object ever
				// shows.
				dividePage();
				int moveDX = 0;
				int moveDY = 0;
				mClearMatrix.reset();
				mFuzzyMatrix.reset();
				// The fuzzy bitmap is drawn at the ratio of the current scale to the fit-page
				// scale, then shifted by the positive scroll offsets; for example scale 2.0 over a
				// fit scale of 0.5 gives a 4x matrix, and offsets (300, 0) translate it by (-300,
				// 0).
				mFuzzyMatrix.postScale(mCurPage.getScale() / mFixedMinScaleFitPage,mCurPage.getScale() / mFixedMinScaleFitPage);
				if(mCurPage.getOffsetX() > 0)
					moveDX = (int)mCurPage.getOffsetX();
				if(mCurPage.getOffsetY() > 0)
					moveDY = (int)mCurPage.getOffsetY();
				mFuzzyMatrix.postTranslate(-moveDX,-moveDY);
			}
			refreshViewData(what, dataBack);
		}
	}
	
	/**
	 * Pushes the cached render result of the current page, if any, into the shared RenderInfo.
	 */
	private void refreshRenderInfo() {
		CxFlowRenderResult result = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
		if (result == null) {
			return;
		} else if (result instanceof CxFlowRenderResult) {
			RenderInfo.getInstance().updateRenderInfo(result);
		}
	}
	/**
	 * Applies a delivered slot to whichever animation view is active; mDisplay_OriginalDrawing is
	 * cleared on every delivery.
	 */
	private void refreshViewData(int direction, CxFlowRenderResult resultData) {
		mMatrix.reset();
		mDisplay_OriginalDrawing = false;
		// Search hits are painted only onto a fresh current page in reflow; drawSearchHeight then
		// drops mSearcher, so the highlight is drawn once per refreshPages(searcher) call.
		if(mSearcher != null && mIsReflow && direction == CUR) {
			drawSearchHeight();
		}
		drawHeaderAndFooters(direction, resultData);
		if(isVolume()) {
			if(direction == CUR) {
				mVolume.setImageMatrix(mMatrix);
				mVolume.setBitmaps(mCurPageData, mCurPageData);	
				// After a current page lands, its neighbours and auxiliary tasks are queued from
				// here.
				drawOtherTask();
			}
			mVolume.refreshPageDatas();
			// initTasks clears this flag again, so the fuzzy bitmap shows only until the next page
			// change.
			if(direction == 6)
				mVolume.mDrawFuzzyBitmap = true;
			if(mVolume != null)
				mVolume.postInvalidate();
		}else {
			mViewPager.refreshPageDasta(direction);
			if(direction == CUR) {
				drawOtherTask();
			}
		}
	}
	
	/**
	 * Only reflow pages get a header and footer; the order is progress text, time, battery, then
	 * chapter name, all drawn into the slot's bitmap.
	 */
	private void drawHeaderAndFooters(int direction, CxFlowRenderResult resultData) {
		if(isReflow()) {
			Bitmap temp = null;
			switch(direction) {
			case CUR:
				temp = mCurPageData;
				break;
			case PRE:
				temp = mPrePageData;
				break;
			case NEXT:
				temp = mNextPageData;
				break;
			default:
				return;
			}
			if(temp != null && !temp.isRecycled()) {
				drawPageInfo(temp, resultData);
				drawTimeInfo(temp);
				drawPowerInfo(temp);
				drawChapterInfo(temp, resultData);
			}
		}
	}
	/**
	 * Converts each logical hit rectangle with logicToClient and fills it on the current page
	 * bitmap in the text-selection colour; the list is cleared afterwards.
	 */
	public void drawSearchHeight(){
		if (mSearcher == null) {
			return;
		}
		ArrayList<CommonRect> rects = mSearcher.getSearchResultRect();
		if(rects == null) {
			return;
		}
		Canvas canvas = new Canvas(mCurPageData);
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR); //需与选取文字颜色一致
		for (int i = 0, n = rects.size(); i < n; i++) {
			Rect rect = mCurPage.logicToClient(rects.get(i));
			canvas.drawRect(rect, paint);
		}
		canvas.setBitmap(mCurPageData);
		if (rects != null){ rects.clear();mSearcher = null;}
	}
	
	/**
	 * Queued after each current page arrives. The previous page renders scrolled to its bottom and
	 * the next to its top, both through the one shared render view, whose offset is set just
	 * before each addTask. Fixed layout also queues a type-6 task for the current page.
	 */
	public void drawOtherTask() {
		PageView renderPageView = getRenderPageView();
		if(!isFirstPage() && canScrollPage()) {
			refreshPreOrNextOffset(renderPageView,PageDatasDeal.PRE);
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView,
					mCurPageNum - 1, PageDatasDeal.PRE ,mIsReflow);
			taskInfo.setRepairPageNum(repairPageNum);
			renderRunnalble.addTask(taskInfo);
		}
		if(!isLastPage() && canScrollPage()) {
			refreshPreOrNextOffset(renderPageView,PageDatasDeal.NEXT);
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView, mCurPageNum + 1
					, PageDatasDeal.NEXT,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
		// Page number 0x7fffffff with type 5 is queued only for file type 2 in reflow.
		if(mFileType==2&&isReflow()){
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, 0x7fffffff,5,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}else if(!isReflow()){
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView, mCurPageNum, 6,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}
	
	/**
	 * Bitmaps are allocated only when a handler is given; with a null handler the slots stay null
	 * until createPageDatas is called.
	 */
	public PageDatasDeal(ReadingViewHandler readingViewHandler, int screenContentWidth, int screenContentHeight) {
		mHandler = readingViewHandler;
		mScreenContentWidth = screenContentWidth;
		mScreenContentHeight = screenContentHeight;
		if (mHandler != null) {
			createPageDatas(screenContentWidth, screenContentHeight);
		}
	}
	
	/**
	 * Recycles any old buffers first. Each ARGB_8888 bitmap takes 4 bytes per pixel, so at
	 * 1080x1920 each of the four is 8,294,400 bytes.
	 */
	public void createPageDatas(int screenContentWidth, int screenContentHeight) {
		recyclePageDatas();
		isStoped = false;
		mCurPageData = Bitmap.createBitmap(screenContentWidth, screenContentHeight,
				Config.ARGB_8888);
		mPrePageData = Bitmap.createBitmap(screenContentWidth, screenContentHeight, 
				Config.ARGB_8888);
		mNextPageData = Bitmap.createBitmap(screenContentWidth, screenContentHeight, 
				Config.ARGB_8888);
		mRenderBitmap = Bitmap.createBitmap(screenContentWidth, screenContentHeight,
				Config.ARGB_8888);		
	}
	
	public void setVolumeView(VolumeView volumeView) {
		mVolume = volumeView;
	}
	
	public void setViewPager(ViewPagerScroll viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * Must run once before navigation. File type 4 requires mCurPage to be an
	 * EPUBPageView4Animation and type 1 a TXTPageViewParent, or the cast throws; both restore the
	 * last reflow scale into lastScale.
	 */
	public void init(boolean isReflow , int fileType) {
		mFileType = fileType;
		mIsReflow = isReflow;
		mCurPage = mHandler.creatPageView();
		mRenderPage = mHandler.creatPageView();
		if (mFileType == 4) {
			((EPUBPageView4Animation) mCurPage).setScreenOrientation();
			lastScale = mHandler.getHistoryRecord().lastReflowScale;
		} else if (mFileType == 1) {
			((TXTPageViewParent)mCurPage).setScale(mHandler.getHistoryRecord().lastReflowScale);
			lastScale = mHandler.getHistoryRecord().lastReflowScale;
		} 
		// Reflow numbering is relative: the current page is 0 and neighbours are -1 and +1. Fixed
		// layout restores the absolute page number from history, and a new file starts at its
		// minimum scale.
		if(mIsReflow) {
			mCurPageNum = 0;
			if(isVolume())
				mVolume.setIsDrawBackColor(false);
		} else {
			mFuzzyBitmap = Bitmap.createBitmap(mScreenContentWidth, 
					mScreenContentHeight, Config.ARGB_8888);
			FileHistoryInfo historyRecord = mHandler.getHistoryRecord();
			mCurPageNum = historyRecord.lastPageNumber;
			mCurPage.updateScales();
			if(mIsNewFile) {
				mCurPage.setScale(mCurPage.getMinScale());
			}
			if(isVolume())
				mVolume.setIsDrawBackColor(true);
		}	
		initHeaderAndFooterParms();
		//直接设为当前页
		mCurPage.setCurPage(mCurPageNum);
		
		// The runnable is fully configured and initTasks queues the first tasks before the thread
		// starts, so its first pass already sees the callback, bitmaps and work.
		renderRunnalble = new RenderPagesTask();
		renderRunnalble.init(isReflow);
		renderRunnalble.setRenderCallBack(mCallBack);
		renderRunnalble.setRenderBitmap(mRenderBitmap);
		renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
		Thread renderThread = new Thread(renderRunnalble);
		initTasks();
		renderThread.start();
	}
	
	/**
	 * Scales the base sizes by density and rounds half up; at density 1.5 the battery outline
	 * becomes 26x15 pixels (17*1.5+0.5 and 10*1.5+0.5 truncated) and the font 22.5 pixels.
	 */
	private void initHeaderAndFooterParms() {
		Context context = mHandler.getReaderContext();
		DisplayMetrics metrics = new DisplayMetrics();  
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		float desity = metrics.density;
		headerAndFooterFontSize = HEADER_FOOTER_FONT_SIZE * desity;
		batExternalRectWidth = (int)(BAT_EXTERNAL_RECT_WIDTH * desity + 0.5);
		batExternalRectHeight = (int)(BAT_EXTERNAL_RECT_HEIGHT * desity + 0.5);
		headerAndFooterTopVMargin = (int)(HEADER_FOOTER_TOP_V_MARGIN * desity + 0.5);
		headerAndFooterMaxLength = (int)context.getResources()
				.getDimension(R.dimen.reading_header_footer_max_length);
	}
	
	/**
	 * Same setup as init, except that fixed layout always resets to the minimum scale, lastScale
	 * is not restored, and the first tasks come from gotoPage(desNo) instead of initTasks.
	 */
	public void initSwitch(boolean isReflow , int fileType,long desNo) {
		mFileType = fileType;
		mIsReflow = isReflow;
		mCurPage = mHandler.creatPageView();
		mRenderPage = mHandler.creatPageView();
		if (mFileType == 4) {
			((EPUBPageView4Animation) mCurPage).setScreenOrientation();
		}
		if(mIsReflow) {
			mCurPageNum = 0;
			if(isVolume())
				mVolume.setIsDrawBackColor(false);
		} else {
			mFuzzyBitmap = Bitmap.createBitmap(mScreenContentWidth, 
					mScreenContentHeight, Config.ARGB_8888);
			FileHistoryInfo historyRecord = mHandler.getHistoryRecord();
			mCurPageNum = historyRecord.lastPageNumber;
			mCurPage.updateScales();
			mCurPage.setScale(mCurPage.getMinScale());
			if(isVolume())
				mVolume.setIsDrawBackColor(true);
		}	
		initHeaderAndFooterParms();
		//直接设为当前页
		mCurPage.setCurPage(mCurPageNum);
		
		renderRunnalble = new RenderPagesTask();
		renderRunnalble.init(isReflow);
		renderRunnalble.setRenderCallBack(mCallBack);
		renderRunnalble.setRenderBitmap(mRenderBitmap);
		renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
		Thread renderThread = new Thread(renderRunnalble);
		gotoPage(desNo);
		renderThread.start();
	}


	/**
	 * Returns the same mRenderPage every time, first copying the current page's scale and, for
	 * fixed layout, its content box and offsets, so neighbour pages render to match what is on
	 * screen.
	 */
	private PageView getRenderPageView() {
		if(isReflow()) {
			if(mRenderPage instanceof CEBXReflowView4Animation) {
				mRenderPage.setScale(mCurPage.getScale());
			}
		} else {
			mRenderPage.setZoomType(4);
			mRenderPage.setContentBox(mCurPage.getContentBox());
			mRenderPage.setScale(mCurPage.getScale());
			mRenderPage.setOffsetX(mCurPage.getOffsetX());
			mRenderPage.setOffsetY(mCurPage.getOffsetY());
		}
		return mRenderPage;
	}
	
	/**
	 * Page-animation setting 3 selects the VolumeView; every other value uses the ViewPagerScroll.
	 */
	private boolean isVolume() {
		return (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == 3);
	}
	
	
	/**
	 * In reflow the answer comes from the cached result of the current page, which is also cloned
	 * into mCurPage as a side effect; with no cached result it reports false. Fixed layout counts
	 * pages from 1, so the last page equals getPageCount().
	 */
	public boolean isLastPage() {
		boolean isLastPage = false;
		if(mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
			if (result != null) {
				CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
				mCurPage.cloneContent(renderResult);
				isLastPage = mCurPage.isDocEnd();
			}
		} else {
			if(mCurPageNum == mCurPage.getPageCount())
				isLastPage = true;
		}
		return isLastPage;
	}
	
	/**
	 * Mirrors isLastPage: reflow asks the view whether the cached result begins the document, and
	 * fixed layout treats page 1 as the first.
	 */
	public boolean isFirstPage() {
		boolean isFirstPage = false;
		if(mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
			if (result != null) {
				CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
				mCurPage.cloneContent(renderResult);
				isFirstPage = mCurPage.isDocBegin();
			}
		} else {
			if(mCurPageNum == 1)
				isFirstPage = true;
		}
		return isFirstPage;
	}
	
	/**
	 * Rotates the three page buffers under the static mRenderLock: next becomes previous, current
	 * becomes next, previous becomes current. The freed buffer is erased (transparent in reflow,
	 * white in fixed layout) and queued for the new previous page; in reflow the new current page
	 * is queued instead while it has no render result (it was never drawn), and its result asks
	 * for the neighbours. If that buffer is null, no tips, callback or task are issued.
	 */
	public void doPre() {
		synchronized (mRenderLock) {
			if(!isFirstPage()) {
				mCurPageNum = mCurPageNum - 1;	
				mCurPage.setCurPage(mCurPageNum);
				Bitmap temp = mNextPageData;
				mNextPageData = mCurPageData;
				mCurPageData = mPrePageData;
				mPrePageData = temp;
				if(mPrePageData != null) {
					if(isReflow())
						mPrePageData.eraseColor(0x00000000);
					else {
						mPrePageData.eraseColor(0xffffffff);
					}
					
					// Only the backward turn sets the top turn-page tips; doNext calls only the
					// selection callback.
					mHandler.setTopTurnPageTips();
					mHandler.getSelectionCallBack().onTurnPage();
					addTaskOnTurnpage(mCurPageNum - 1, PageDatasDeal.PRE);
				}
			}
		}
	}
	
	/**
	 * Mirror of doPre: previous takes the old current, current takes the old next, and the freed
	 * buffer is erased and queued as the new next page.
	 */
	public void doNext() {
		synchronized (mRenderLock) {
			if(!isLastPage()) {
				mCurPageNum = mCurPageNum + 1;
				mCurPage.setCurPage(mCurPageNum);
				Bitmap temp = mPrePageData;
				mPrePageData = mCurPageData;
				mCurPageData = mNextPageData;
				mNextPageData = temp;
				if(mNextPageData != null) {
					if(isReflow())
						mNextPageData.eraseColor(0x00000000);
					else {
						mNextPageData.eraseColor(0xffffffff);
					}
	
					mHandler.getSelectionCallBack().onTurnPage();
					addTaskOnTurnpage(mCurPageNum + 1, PageDatasDeal.NEXT);
				}
			}
		}
	}
	
	/**
	 * In reflow, when the new current page has no cached result, the neighbour number is replaced
	 * by mCurPageNum; for example after doNext to 5 with no result, the task asks for page 5, so
	 * getPagePosType delivers it to the CUR slot although its type says NEXT.
	 */
	private void addTaskOnTurnpage(long pageNum, int taskType) {
		if(mIsReflow && RenderPagesTask.mRenderResultMap.get(mCurPageNum) == null)
			pageNum = mCurPageNum;
		PageView renderPageView = getRenderPageView();
		PageTaskInfo pageTaskInfo = new PageTaskInfo(renderPageView, pageNum
				, taskType,mIsReflow);
		// Only backward tasks carry the repairPageNum flag set by gotoPageTxt.
		if(taskType == PRE){
			pageTaskInfo.setRepairPageNum(repairPageNum);
		}
		renderRunnalble.addTask(pageTaskInfo);
		if(mFileType==2&&isReflow()){
			PageTaskInfo pageTaskInfo_result = new PageTaskInfo(getCurPage(), 
					0x7fffffff,5,mIsReflow);
			renderRunnalble.addTask(pageTaskInfo_result);
		}
	}
	
	/**
	 * lastScale is read after zooming in here but before zooming out in onZoomOut. In reflow the
	 * page is re-rendered only if the view reports it can zoom; fixed layout always re-renders.
	 */
	public void onZoomIn() {
		mCurPage.onPageZoomIn();
		lastScale = mCurPage.getScale();
		if(mCurPage.isCanZoom() || !isReflow()) {
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageDatasDeal.CUR,mIsReflow);
			renderRunnalble.addTask(taskInfo);
			initTasks();
			mHandler.dividePage(true);
		}
	}
	
	public void onZoomOut() {
		lastScale = mCurPage.getScale();
		mCurPage.onPageZoomOut();
		if(mCurPage.isCanZoom() || !isReflow()) {
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageDatasDeal.CUR,mIsReflow);
			renderRunnalble.addTask(taskInfo);
			initTasks();
			mHandler.dividePage(true);
		}
	}
	
	/**
	 * Swaps buffers rather than copying. The caller's bitmap becomes the renderer's next target,
	 * and the previous render target is returned as the new page data, so no bitmap is allocated
	 * per render. In fixed layout at minimum scale, once a non-empty max page rect is known, a
	 * smaller result is copied out and recentred on white. For example, pageRect 1000x1400 and
	 * rect 800x1200 draw the content at (100, 100). rect must lie inside temp with positive size,
	 * or Bitmap.createBitmap throws.
	 * The render thread draws its next task into the same bitmap once it has waited 100 ms after
	 * posting a result. A result taken later than that (renderCount is no longer the render
	 * thread's count) has been drawn over: it is not taken, and the page keeps its bitmap.
	 */
	public Bitmap replacePageData(Bitmap bitmap , Rect rect, int renderCount) {
		Bitmap temp;
		synchronized (RenderPagesTask.RENDER_LOCK) {
			if (renderCount != renderRunnalble.getRenderCount()) {
				return bitmap;
			}
			temp = renderRunnalble.getRenderBitmap();
			//将以前的内容更新
			renderRunnalble.setRenderBitmap(bitmap);
		}
		if(!isReflow() && isMinScale && 
			!rect.equals(pageRect) && !pageRect.equals(new Rect())&& temp != null && !temp.isRecycled()) {
			Bitmap subBitmap = Bitmap.createBitmap(temp, 0, 0, rect.width(), rect.height());
			temp.eraseColor(0xffffffff);
			Canvas tempCan = new Canvas(temp);
			tempCan.drawBitmap(subBitmap, (pageRect.width() - rect.width()) / 2 , 
					(pageRect.height() - rect.height()) / 2, new Paint());
		}
		return temp;
	}
	
	/**
	 * Static; cleared by createPageDatas and set again by the stop callback after the buffers are
	 * recycled.
	 */
	public static boolean isStoped = true;
	
	/**
	 * Task types 6 and 8 win over page numbers. Otherwise, with mCurPageNum 10, page 10 maps to
	 * CUR, 9 to PRE, 11 to NEXT and 12 to NONE.
	 */
	public int getPagePosType(PageTaskInfo pageTask) {
		int type = 0;
		int taskType = pageTask.getTaskType();
		if(taskType == 6)
			type = 6;
		else if(taskType == 8) {
			type = 8;
		} else if(mCurPageNum == pageTask.getPageNum())
			type = CUR;
		else if (mCurPageNum - 1 == pageTask.getPageNum()) {
			type = PRE;
		} else if (mCurPageNum + 1 == pageTask.getPageNum()) {
			type = NEXT;
		} else {
			type = NONE;
		}
		return type;
	}
	
	public boolean isReflow() {
		return mIsReflow;
	}
	
	/**
	 * In VolumeView mode the menu flag is cleared before the background changes and the view is
	 * invalidated at once.
	 */
	public void setViewBackground(int idOfColorResource) {
		switch(SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
		case 3:
			setVolumeViewMenuShowed(false);
			mVolume.setBackgroundColor(idOfColorResource);
			mVolume.invalidate();
			break;
		default:
			mViewPager.setBackgroundColor(idOfColorResource);
			break;
		}
	}
	
	public void setVolumeViewMenuShowed(boolean isMenuShowed) {
		if (mVolume != null) {
			mVolume.setIsMenuShowed(isMenuShowed);
		}
	}
	
	/**
	 * Sets mOndestory so the stop callback later calls onDestoryWrapper; the VolumeView reference
	 * is dropped immediately.
	 */
	public void onDestory() {
		mOndestory = true;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum + 1, 0,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		mVolume = null;
	}
	
	/**
	 * Holding RENDER_LOCK keeps replacePageData from swapping a bitmap while the buffers are being
	 * recycled; history is saved before the type-0 task is queued.
	 */
	public void stopTasks() {
		synchronized(RenderPagesTask.RENDER_LOCK) {
			recyclePageDatas();
			mHandler.saveHistory(false);
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, 0,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}
	
	/**
	 * Saves history and queues a type-1 task; no buffers are recycled here.
	 */
	public void clearTasks() {
		mHandler.saveHistory(false);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, 1,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}
	
	/**
	 * Called by the render thread; each call forwards to TaskHandler so slot swaps and view
	 * updates happen on the handler's thread.
	 */
	RenderPagesTask.RenderCallBack mCallBack = new RenderPagesTask.RenderCallBack() {

		@Override
		public void rendered(PageTaskInfo pageTask) {
			Message msg = new Message();
			// Captured at the time of the callback, before the message waits in the queue.
			msg.arg1 = renderRunnalble.getRenderCount();
			Bundle data = new Bundle();
			data.putSerializable("pageTask", pageTask);
			msg.setData(data);
			mTaskHandler.sendMessage(msg);
		}

		@Override
		public void stopTasks() {
			// Results posted before the stop are dropped, so none reaches the views once
			// mIsStoping is cleared below.
			mTaskHandler.removeCallbacksAndMessages(null);
			if(mOndestory && mHandler != null) {
				mHandler.onDestoryWrapper();
			}
			// The stopping flag is cleared only after pending messages are removed; the buffers
			// are recycled last, and isStoped marks that they are gone.
			renderRunnalble.mIsStoping = false;
			recyclePageDatas();
			isStoped = true;
		}
	};
	
	/**
	 * Each field is nulled after recycling, so repeated calls do nothing and the null checks
	 * elsewhere skip recycled slots.
	 */
	public void recyclePageDatas() {
		if(mCurPageData != null) {
			mCurPageData.recycle();
			mCurPageData = null;
		}
		if(mPrePageData != null) {
			mPrePageData.recycle();
			mPrePageData = null;
		}
		if(mNextPageData != null) {
			mNextPageData.recycle();
			mNextPageData = null;
		}
		if(mRenderBitmap != null) {
			mRenderBitmap.recycle();
			mRenderBitmap = null;
		}
		if(mFuzzyBitmap != null) {
			mFuzzyBitmap.recycle();
			mFuzzyBitmap = null;
		}	
		System.gc();
	}
	
	/**
	 * In reflow, loads the current page's cached result into mCurPage before returning it; TXT
	 * results also attach their content selector, updated to the current font size, and the
	 * bookmark text. Fixed layout only resyncs the page number.
	 */
	public PageView getCurPage() {
		if(mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
			if(result == null) {
				return mCurPage;
			} else {
				if (result instanceof TxtRenderResult) {
					ContentSelector renderData = RenderPagesTask.mContentSelectorMap.get(mCurPageNum);
					String bookMarkContent = RenderPagesTask.bookMarkMap.get(mCurPageNum);
					if (renderData != null) {
						renderData.setFontSize(mCurPage.getFontSize());
						mCurPage.setContentSelector(renderData);	
						((TXTPageViewParent)mCurPage).setBookMarkContent(bookMarkContent);
					}
				}
				mCurPage.cloneContent(result);
				if (result instanceof CxFlowRenderResult) {
					RenderInfo.getInstance().updateRenderInfo(result);
				}
				return mCurPage;
			}
		} else {
			mCurPage.setCurPage(mCurPageNum);
			return mCurPage;
		}
	}
	
	/**
	 * VolumeView path; at the last page it shows a toast and does not turn. e may be null when
	 * called from doNextTurnPage.
	 */
	public void clickToNextPage(MotionEvent e) {
		if(isLastPage()) {
			ReaderLog.e("PageDatas-clickToNextPage","PageDatas-clickToNextPage");
			mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_nextPage));
			return;
		}
		mDirection = NEXT;
		mVolume.clickToNextPage(e);
		doNext();
	}
	 
	public void clickToPrePage(MotionEvent e) {
		if(isFirstPage()) {
			ReaderLog.e("PageDatas-clickToPrePage","PageDatas-clickToPrePage");
			mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_prevPage));
			return;
		}
		mDirection = PRE;
		mVolume.clickToPrePage(e);
		doPre();
	}
	
	/**
	 * Reflow gotos reset the pager to item 0 because reflow page numbers are relative to the
	 * current page.
	 */
	private void refreshViewPagerState() {
		if(!isVolume())
			mViewPager.setCurrentItem(0);
	}
	
	/**
	 * For reflow other than TXT, the view positions itself and the number is reset to 0. TXT keeps
	 * the absolute number as the pager item and restores the start offset, which refreshPageDasta
	 * could change. Fixed layout simply takes the number.
	 */
	public void gotoPage(long destPageNo) {
		mCurPageNum = destPageNo;
		if (isReflow()) {
			if (mFileType != 1) {
				refreshViewPagerState();
				mCurPage.gotoPage(destPageNo);
				mCurPageNum = 0;
			}
		}
		if (mFileType == 1 && mViewPager != null) {
			long startOffset = ((TXTPageViewParent)mCurPage).getStartOffset();
			mViewPager.setNoScroll();
			mViewPager.setCurrentItem((int)mCurPageNum);
			mViewPager.refreshPageDasta(CUR);
			((TXTPageViewParent)mCurPage).setStartOffset(startOffset);
			mViewPager.resetReflowScrollTime();
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * Positions the CEBX view and renders from there; the variant below does the same without
	 * initTasks, so only the current page is re-rendered.
	 */
	public void gotoPostion(CxFlowPosition flowPos) {
		refreshViewPagerState();
		((CEBXReflowViewParent)mCurPage).gotoPos(flowPos,false);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	public void gotoPostion4Hightlight(CxFlowPosition flowPos) {
		refreshViewPagerState();
		((CEBXReflowViewParent)mCurPage).gotoPos(flowPos,false);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}
	
	/**
	 * Marks repairPageNum when the requested offset is not the start of that page; the flag
	 * travels with later previous-page tasks. A type-4 task is queued directly, so neighbours are
	 * not queued here.
	 */
	public void gotoPageTxt(long destPageNo,long startOffset) {
		mCurPageNum = destPageNo;
		mCurPage.setCurPage(destPageNo);
		if(mFileType == 1 && mViewPager != null) {
			
			mViewPager.setNoScroll();
			mViewPager.setCurrentItem((int)mCurPageNum);
			mViewPager.refreshPageDasta(CUR);
			mViewPager.resetReflowScrollTime();
		}
		((TXTPageViewParent)mCurPage).setGotoPos(startOffset);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		repairPageNum = (startOffset != ((TXTPageViewParent)mCurPage).getPosByPageNum(destPageNo));
		PageTaskInfo taskInfo_re = new PageTaskInfo(mCurPage, mCurPageNum, 4,mIsReflow);
		renderRunnalble.addTask(taskInfo_re);
	}
	
	/**
	 * Positions the TXT view at the start of the page, then re-renders it and queues the usual
	 * follow-up tasks.
	 */
	public void gotoPageTxt(long destPageNo) {
		mCurPageNum = destPageNo;
		mCurPage.setCurPage(destPageNo);
		if (mFileType == 1 && mViewPager != null) {
			mViewPager.setNoScroll();
			mViewPager.setCurrentItem((int)mCurPageNum);
			mViewPager.refreshPageDasta(CUR);
			mViewPager.resetReflowScrollTime();
		}
		((TXTPageViewParent)mCurPage).setGotoPosByPageNum(destPageNo);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
		
	}
	
	/**
	 * TXT jump by character position; the page numbering restarts at 0.
	 */
	public void gotoPosition(long pos) {
		refreshViewPagerState();
		((TXTPageViewParent)mCurPage).setGotoPos(pos);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * EPUB jump by fraction of the book; the numbering restarts at 0.
	 */
	public void gotoPosition(float persent) {
		refreshViewPagerState();
		((EPUBPageViewParent)mCurPage).gotoPosition(persent);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * Unlike the other EPUB gotos, mCurPageNum is kept and the pager is not reset.
	 */
	public void gotoPos(int chapterNo, CommonReflowPosition flowPos) {
		((EPUBPageViewParent)mCurPage).gotoPos(chapterNo, flowPos);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * EPUB jump to a tag in a chapter; numbering restarts at 0.
	 */
	public void gotoChapterTag(int chapterNo, String tag) {
		refreshViewPagerState();
		((EPUBPageViewParent)mCurPage).gotoChapterTag(chapterNo, tag);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * EPUB jump to a page within a chapter; numbering restarts at 0.
	 */
	public void gotoChapterPage(int chapterNo, int curPageNum) {
		refreshViewPagerState();
		((EPUBPageViewParent)mCurPage).gotoChapterPage(chapterNo, curPageNum);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}
	
	/**
	 * Clamps the drag to the content, moves the page and both helper matrices by the same amount
	 * in opposite directions, and always returns true.
	 */
	public boolean movePage(int dx , int dy) {
		synchronized(pageIsMoving) {
			pageIsMoving = true;
			int moveDX = moveDX(dx);
			int moveDY = moveDY(dy);
			mCurPage.movePage(moveDX, moveDY);
			mClearMatrix.postTranslate(-moveDX, -moveDY);
			mFuzzyMatrix.postTranslate(-moveDX, -moveDY);
			getAnimationView().postInvalidate();
			return true;
		}
	}
	
	public void movePageStop() {
		synchronized(pageIsMoving) {
			pageIsMoving = false;
		}
	}
	
	/**
	 * Keeps the visible window inside the content. With content 2000, screen 1080 and offset 800,
	 * dx 300 would reach 2180, so it becomes 2000-800-1080 = 120; with offset 50, dx -100 becomes
	 * -50. Content no wider than the screen never moves.
	 */
	private int moveDX(int dx) {
		int offsetx = (int)mCurPage.getOffsetX();
		int contentWidth = mCurPage.getContentWidth();
		
		if(offsetx <= 0) {
			if(dx <= 0)
				dx = 0;
		}else if(offsetx >= contentWidth){
			if(dx >= 0)
				dx = 0;
		}else {
			if(dx > 0 && (mScreenContentWidth + offsetx + dx) > contentWidth)
				dx = contentWidth - offsetx - mScreenContentWidth;		
			else if(dx < 0 && (offsetx + dx) < 0)
				dx = - offsetx;
		}
		
		if(contentWidth <= mScreenContentWidth)
			dx = 0;
		return dx;
	}
	
	/**
	 * Vertical twin of moveDX, with the same clamping against content and screen height.
	 */
	private int moveDY(int dy) {
		int offsety = (int)mCurPage.getOffsetY();
		int contentHeight = mCurPage.getContentHeigth();
		
		if(offsety <= 0) {
			if(dy <= 0)
				dy = 0;
		}else if(offsety >= contentHeight){
			if(dy >= 0)
				dy = 0;
		}else {
			if(dy > 0 && (mScreenContentHeight + offsety + dy) > contentHeight)
				dy = contentHeight - offsety - mScreenContentHeight;		
			else if(dy < 0 && (offsety + dy) < 0)
				dy = - offsety;
		}
		
		if(contentHeight <= mScreenContentHeight)
			dy = 0;
		
		return dy;
	}
	
	public boolean isSearching() {
		return mHandler.isSearching();
	}
	
	/**
	 * Clears searching mode and the drag flag, re-renders the current page, then queues the usual
	 * follow-up tasks.
	 */
	public void refreshPages() {
		mHandler.setSearching(false);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		movePageStop();
		initTasks();
	}
	/**
	 * For TXT, a changed scale reparses the flow and re-divides pages; for EPUB a changed scale
	 * only re-divides. An unchanged scale just refreshes.
	 */
	public void refreshPagesOnZoom(){
		PageView curPageView=getCurPage();
		if(mFileType==1){
			float scale=curPageView.getScale();
			if (lastScale==scale){
				refreshPages();
				return;	
			} 
			lastScale = scale;
			((TXTPageViewParent)curPageView).parseToFlow();
		}else if(mFileType==4){
			float scale=getCurPage().getScale();
			if (lastScale==scale){
				refreshPages();
				return;	
			}else{
				lastScale = scale;
			}
		}
		
		refreshPages();
		mHandler.dividePage(true);
	}
	/**
	 * A null searcher keeps the previous one; the highlight is painted when the next current page
	 * is delivered.
	 */
	public void refreshPages(BookContentReflowSearcher searcher) {
		if(searcher != null) {
			mSearcher = searcher;
		}
		initTasks();
	}
	
	/**
	 * Static, so it is shared by every instance; doPre and doNext rotate buffers under it.
	 */
	public static Object mRenderLock = new Object();
	
	/**
	 * Queue order is: the max-rect task from calMaxPageRect, a type-6 task once per fixed-layout
	 * page, a type-4 task for the current page, and then neighbours, only for scrollable fixed
	 * layout outside the TXT handler.
	 */
	private void initTasks() {
		if(isVolume())
			mVolume.mDrawFuzzyBitmap = false;		
		PageTaskInfo taskInfo = null;
		calMaxPageRect();
		if(!isReflow() && mFuzzyPageNum != mCurPageNum) { 
			mFuzzyPageNum = mCurPageNum;
			PageView renderPageView = getRenderPageView();
			taskInfo = new PageTaskInfo(renderPageView, mCurPageNum, 6,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
		taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, 4,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		if((!mIsReflow) && canScrollPage()
				&& !(mHandler instanceof TXTReadingViewHandler)) {
			if(!isFirstPage()) {
				taskInfo = new PageTaskInfo(getRenderPageView(),
						mCurPageNum - 1, PageDatasDeal.PRE ,mIsReflow);
				renderRunnalble.addTask(taskInfo);
			}
			if(!isLastPage()) {
				taskInfo = new PageTaskInfo(getRenderPageView(),
						mCurPageNum + 1, PageDatasDeal.NEXT ,mIsReflow);
				renderRunnalble.addTask(taskInfo);
			}
			if(mFileType==2&&isReflow()){
				PageTaskInfo taskInfo_result = new PageTaskInfo(mCurPage, 0x7fffffff,5,mIsReflow);
				renderRunnalble.addTask(taskInfo_result);
			}
		}
	}
	/**
	 * Stays empty until a type-8 result arrives; replacePageData does no centring while it is
	 * empty.
	 */
	private Rect pageRect = new Rect();
	private boolean isMinScale = false;
	private boolean repairPageNum = false;
	/**
	 * Minimum scale counts only outside landscape with zoom setting 1. The result is also
	 * published to the static PageTaskInfo.isMinScale, and a max-rect task is queued whenever it
	 * holds.
	 */
	private void calMaxPageRect() {
		if(!isReflow()) {
			isMinScale = (mCurPage.getScale() == mCurPage.getMinScale());
			if(mScreenContentWidth > mScreenContentHeight) {
				if(SettingsInfo.getInstance().getCommonSettings()
						.getZoomTypeForLandscapeView() == 1) {
					isMinScale = false;
				}
			}
			PageTaskInfo.isMinScale = isMinScale;
			PageTaskInfo taskInfo;
			if(isMinScale) {
				taskInfo = new PageTaskInfo(mCurPage, 0x7fffffff, 
						8,mIsReflow);
				renderRunnalble.addTask(taskInfo);
			}
		}
	}
	
	/**
	 * Guarded by isOpened, so the handler's initial dividePage(false) runs once per instance.
	 */
	private void dividePage() {
		if(!isOpened) {
			mHandler.dividePage(false);
			isOpened = true;
		}
	}
	
	/**
	 * Delegates by animation mode; this method returns true and doNextTurnPage returns false.
	 */
	public boolean doPreTurnPage() {
		if(!isVolume()) {
			mViewPager.doPre();
		} else {
			clickToPrePage(null);
		}
		return true;
	}
	
	public boolean doNextTurnPage() {
		if(!isVolume()) {
			mViewPager.doNext();
		} else {
			clickToNextPage(null);
		}
		return false;
	}
	
	public View getAnimationView() {
		return isVolume()?mVolume:mViewPager;
	}
	
	/**
	 * Reflow always turns pages. Fixed layout turns only at minimum scale, and not in landscape
	 * when zoom setting 1 is active.
	 */
	public boolean canScrollPage() {
		if(isReflow())
			return true;
		boolean isFixed = false;
		if(SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight)
			isFixed = true;
		return (mCurPage.getScale() == mCurPage.getMinScale() && !isFixed);
	}
	
	/**
	 * Fixed layout pans once zoomed past the minimum or when landscape zoom setting 1 is active.
	 */
	public boolean canMoveScreen() {
		if(isReflow())
			return true;
		boolean isFixed = false;
		if(SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight) {
			isFixed = true;
		}
		return mCurPage.getScale() > mCurPage.getMinScale() || isFixed;
	}
	
	public boolean isFixedFitWidth() {
		if(isReflow())
			return false;
		return SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight;
	}
	
	/**
	 * Besides reflow, zoom and setting 1, movement is allowed when the page rests exactly at its
	 * top or bottom scroll edge.
	 */
	public boolean canMove() {
		 return isReflow() ||
				 mCurPage.getScale() != mCurPage.getMinScale() ||
				 SettingsInfo.getInstance().getCommonSettings()
				 .getZoomTypeForLandscapeView() == 1 ||
				 mCurPage.getOffsetY() == 0 ||
				 mCurPage.getOffsetY() == (mCurPage.getContentHeigth() - mScreenContentHeight);
 	}

 	/**
 	 * A previous page is shown scrolled to its bottom and a next page to its top; with content
 	 * 3000 and screen 1920 the previous page's offset is 1080.
 	 */
 	public void refreshPreOrNextOffset(PageView renderPageView,int direction) {
		switch(direction) {
		case PageDatasDeal.NONE:
			break;
		case PageDatasDeal.CUR:
			break;
		case PageDatasDeal.PRE:
			renderPageView.setOffsetY(mCurPage.getContentHeigth() - mScreenContentHeight);
			break;
		case PageDatasDeal.NEXT:
			renderPageView.setOffsetY(0);
			break;
		}
	}
	
	/**
	 * Compares the page view width with the screen width; refreshOffset uses it to choose its
	 * offset formula.
	 */
	public boolean isFillWidth() {
		return mCurPage.getPageViewWidth() >= mScreenContentWidth;
	}

	public boolean isFillHeight() {
		return mCurPage.getPageViewHeight() >= mScreenContentHeight;
	}
			
	/**
	 * The vertical-slide setting value 3 makes vertical slides adjust brightness.
	 */
	public boolean isSlideVerticalAdgustBrightness() {
		return SettingsInfo.getInstance().getCommonSettings()
				.getSlideEvent().getSlideVertical() == 3;
	}
	
	/**
	 * Redraws only the clock on the three slots, reflow only; the rest of the page is untouched.
	 */
	public void onTimeChanged() {
		if(isReflow()) {
			drawTimeInfo(mCurPageData);
			drawTimeInfo(mNextPageData);
			drawTimeInfo(mPrePageData);
			getAnimationView().invalidate();
		}
	}
	
	/**
	 * Battery is redrawn only in reflow and while buffers exist; otherwise the new percent is not
	 * stored.
	 */
	public void onBatChanged(float percent) {
		if(isReflow() && mCurPageData != null) {
			batPercent = percent;
			drawPowerInfo(mCurPageData);
			drawPowerInfo(mNextPageData);
			drawPowerInfo(mPrePageData);
		}
	}
	
	/**
	 * After the EPUB parse finishes, the reader returns to the same chapter, paragraph and
	 * element, so the page is rebuilt from the new layout.
	 */
	public void onParseFinshed() {
		EPUBRenderResult result = ((EPUBRenderResult)getCurPage().getRenderResult());
		CommonReflowPosition flowPos = new CommonReflowPosition(result.mParaIndex, result.mElemIndex);
		gotoPos(result.mCurChapterNo,flowPos);	
	}
	
	public void onCancleDividePage() {
		refreshPages();
	}
	
	/**
	 * Trims the chapter name and shortens it when wider than the screen width minus five times
	 * headerAndFooterMaxLength; with 1080 and 100 that is 580 pixels. It is drawn at the top left
	 * with its baseline at the scaled top margin.
	 */
	private void drawChapterInfo(Bitmap temp, CxFlowRenderResult resultData) {
		String chapterName = mHandler.getChapterName(resultData);
		if(chapterName != null) {
			chapterName = chapterName.trim();
			Rect rect = new Rect();
			int textViewMaxWidth = mScreenContentWidth - headerAndFooterMaxLength * 5;
			Paint paint = new Paint();
			paint.setTextSize(headerAndFooterFontSize);
			paint.setAntiAlias(true);
			paint.getTextBounds(chapterName, 0, chapterName.length(), rect);
			if(rect.width() > textViewMaxWidth) {
				chapterName = getAppositeChapterName(paint, chapterName, rect, textViewMaxWidth);
			}
			drawText(temp, chapterName, 
					HEADER_FOOTER_H_MARGIN, headerAndFooterTopVMargin);
		}
	}
	
	/**
	 * Drops one trailing character per recursive call until the text fits, then appends "..."; the
	 * width check covers only the text before the ellipsis is added.
	 */
	private String getAppositeChapterName(Paint paint,String chapterName,Rect rect,int width) {
		paint.getTextBounds(chapterName, 0, chapterName.length(), rect);
		if(width < rect.width()) {
			chapterName = getAppositeChapterName(paint, chapterName.substring(0, chapterName.length() - 1),rect,width);
		}else {
			chapterName += "...";
		}
		return chapterName;
	}
	
	/**
	 * Draws a grey battery outline inset from the bottom-right corner by HEADER_FOOTER_FONT_SIZE
	 * pixels, a terminal nub on its right side, and a level bar; with a 34-pixel outline and
	 * batPercent 0.5 the bar ends 17+2 pixels left of the right edge.
	 */
	private void drawPowerInfo(Bitmap temp) {
		Canvas can = new Canvas();
		can.setBitmap(temp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		int left = mScreenContentWidth - (batExternalRectWidth + HEADER_FOOTER_FONT_SIZE);
		int top = mScreenContentHeight - (batExternalRectHeight + HEADER_FOOTER_FONT_SIZE);
		int right = mScreenContentWidth - HEADER_FOOTER_FONT_SIZE;
		int buttom = mScreenContentHeight - HEADER_FOOTER_FONT_SIZE;
		can.drawRect(left, top
				, right, buttom, paint);
		paint.setStyle(Paint.Style.FILL);
		can.drawRect(right, (top + buttom) / 2 - (batExternalRectHeight / 5), 
				right + (batExternalRectHeight / 5), (top + buttom) / 2 + (batExternalRectHeight / 5), paint);
		// The inside is cleared first; otherwise a lower level would be drawn over the wider bar
		// left from the previous level.
		clearRect(temp, left + 2, top + 2, right - 2, buttom - 2);
		can.drawRect(left + 2, top + 2, 
				right - (batExternalRectWidth * (1 - batPercent)) - 2, buttom - 2, paint);
	}
	
	/**
	 * Formats the time as 24-hour HH:mm and places it left of the battery. Its box is cleared
	 * first so the previous minute disappears, and nothing is drawn while mCurPageData is null
	 * because the baseline comes from that bitmap's height.
	 */
	@SuppressLint("SimpleDateFormat")
	private void drawTimeInfo(Bitmap temp) {
		if(temp == null) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm");
		Calendar calendar = Calendar.getInstance();
		String time = sdf.format(calendar.getTime());
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(headerAndFooterFontSize);
		paint.setAntiAlias(true);
		paint.getTextBounds(time, 0, time.length(), rect);
		paint.setColor(Color.TRANSPARENT);
		int left = mScreenContentWidth - 
				(rect.width() + HEADER_FOOTER_FONT_SIZE + batExternalRectWidth + 5);
		if(mCurPageData!=null){
			int buttom = mCurPageData.getHeight() - HEADER_FOOTER_BOTTOM_V_MARGIN;
			clearRect(temp, left - 1, buttom - rect.height(), left
					+ rect.width() + 1, buttom);
			drawText(temp, time, left, buttom);
		}
		
	
	}
	
	/**
	 * Draws the handler's progress text at the bottom left, using the same baseline as the clock.
	 */
	private void drawPageInfo(Bitmap bitmap, CxFlowRenderResult resultData) {
		String pageinfo = mHandler.getReadingProgress(resultData);
		if(bitmap!=null&&mCurPageData!=null) {
			drawText(bitmap,pageinfo,
					HEADER_FOOTER_H_MARGIN, mCurPageData.getHeight() - HEADER_FOOTER_BOTTOM_V_MARGIN);
		}
	}
	
	/**
	 * The y argument is the text baseline, as Canvas.drawText expects, so callers pass bottom
	 * margins rather than top edges.
	 */
	private void drawText(Bitmap temp , String text , int left , int top) {
		if(temp != null) {
			Canvas can = new Canvas(temp);
			Paint paint = new Paint();
			paint.setTextSize(headerAndFooterFontSize);
			paint.setAntiAlias(true);
			paint.setColor(Color.GRAY);
			can.drawText(text, left, top, paint);
		}
	}
	
	/**
	 * Clears pixel by pixel over an inclusive rectangle; every coordinate must lie inside the
	 * bitmap or setPixel throws.
	 */
	private void clearRect(Bitmap temp,int startX, int startY
			, int endX, int endY) {
		for(int i = startY; i <= endY;i++) {
			for(int j = startX;j <= endX;j++) {
				temp.setPixel(j, i, Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * At minimum scale both dimension getters report the max page rect, which is empty until the
	 * type-8 result arrives.
	 */
	public int getPageViewWidth() {
		if(isMinScale) {
			return pageRect.width();
		}else {
			return mCurPage.getPageViewWidth();
		}
	}
	
	public int getPageViewHeight() {
		if(isMinScale) {
			return pageRect.height();
		}else {
			return mCurPage.getPageViewHeight();
		}
	}

	/**
	 * Doubles the scale about the touch point: both helper matrices scale by 2 around pt, and the
	 * offsets are recomputed so the point stays under the finger before re-rendering.
	 */
	public void onZoomIn(Point pt) {
		float newScale = 2 * getCurPage().getScale();
		getCurPage().setScale(newScale);
		mClearMatrix.postScale(2, 2, pt.x, pt.y);
		mFuzzyMatrix.postScale(2, 2, pt.x, pt.y);
		getCurPage().setZoomType(4);
		getCurPage().setPendingState();
		refreshOffset(2, pt.x , pt.y);
		refreshPages();
	}
	
	/**
	 * The point stays fixed on screen: offset 100, x 200 and times 2 give (100+200)*2-200 = 400.
	 * When the page does not fill an axis, the old offset is subtracted again, giving 300.
	 */
	private void refreshOffset(float times,float x,float y) {
		float offsetX = (mCurPage.getOffsetX() + x) * times - x;
		float offsetY = (mCurPage.getOffsetY() + y) * times - y;
		if(!isFillWidth()) {
			offsetX -= mCurPage.getOffsetX();
		}
		if(!isFillHeight()) {
			offsetY -= mCurPage.getOffsetY();
		}
		mCurPage.setOffsetX(offsetX);
		mCurPage.setOffsetY(offsetY);
	}
}
