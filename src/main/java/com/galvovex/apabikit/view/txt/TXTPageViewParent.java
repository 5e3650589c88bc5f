/*
 * Displays one page of a plain-text document. It asks the native document wrapper for a page by
 * character position, by page number, or next to the current page, then records the page's start
 * offset and an end offset equal to start plus data size. It renders that page into the view's
 * pixel buffer, rebuilds the content selector and reads bookmark text. Native document calls made
 * here run under TXT_REDER_LOCK, which every instance shares. Once pagination has succeeded,
 * navigation and end checks use page numbers; otherwise they work from offsets. Zoom steps through
 * a fixed ladder of scales and pushes the chosen scale to the native side.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

public class TXTPageViewParent extends PageView{

	protected static final String TAG = "TXTPageView";
	/*
	 * 缺省字号
	 */
	private static final int DEFAULT_FONTSIZE = 16;
	/**
	 * Static, so a change affects only views built afterwards, since mFontSize copies it at
	 * construction.
	 */
	public static int defultTxtFontSize = DEFAULT_FONTSIZE;
	/**
	 * Tolerance for comparing scales: two scales closer than this count as equal, so float noise
	 * cannot defeat the boundary checks used by zoom.
	 */
	protected static final float DELTA_SCALE = 0.001f;
	protected int mFontSize = defultTxtFontSize;
	protected String mBookMarkContent;
	/**
	 * Character offset where the shown page begins; zero means the document start, as
	 * isBeginReached tests.
	 */
	protected long mStartOffset;
	/**
	 * Start offset plus the page's data size, set after each page fetch; isEndReached compares it
	 * with the document size when pagination has not succeeded.
	 */
	protected long mCurrentOffset;

	protected TXTPageWrapper pageObj;
	/**
	 * Static lock shared by every instance, so page fetches, rendering and scale changes on the
	 * native document never overlap across views.
	 */
	protected final static Object TXT_REDER_LOCK = new Object();
	protected ContentSelector mContentSelector = null;
	public String mName = "";
	private TXTDocWrapper mDocWrapper = null;
	public TPKDocInfo mDocInfo;
	protected TPKFont mFont;
	protected boolean mUseSmoothFlag =true;
	protected float mScale = 2.0f; 
	private String tag = TXTPageViewParent.class.getSimpleName();
	/**
	 * Ascending zoom ladder: zoom in and zoom out move to the neighbouring entry, and setInitScale
	 * clamps to the first and last entries.
	 */
	protected float[] mScaleArray = { 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 1f, 1.25f, 1.5f, 1.75f, 1.95f };
	/**
	 * Computed once at construction (14 with smoothing on, 0 with it off); setRenderInfo computes
	 * the value again for each render rather than reading this field.
	 */
	long smoothTag = getSmoothParamBasedOnPendingState();
	public TXTPageViewParent(Context context) {
		super(context);
	}

	public TXTPageViewParent(Context context, TXTDocWrapper docWrapper, TPKDocInfo docInfo, TPKFont mFont, int viewWidth, int viewHeight){
		super(context,100L, viewWidth, viewHeight);
		this.mDocWrapper = docWrapper;
		this.mDocInfo = docInfo;
		this.mFont = mFont;
		pageObj = new TXTPageWrapper();
		// Page box is the view size minus the margins that hold at construction; setViewBox
		// recomputes it later.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
	}

	public void initialize(TXTPageViewInitParam param) {
		super.initialize(param);
		mFontSize = param.fontSize;
	}

	@Override
	public TXTPageViewInitParam getInitParam() {
		TXTPageViewInitParam param = new TXTPageViewInitParam();
		getInitParam(param);
		
		return param;
	}
	
	/**
	 * Fills the subclass field first, then lets the parent fill its own fields into the same
	 * object.
	 */
	public void getInitParam(TXTPageViewInitParam param) {
		param.fontSize = mFontSize;
		super.getInitParam(param);
	}

	public void setName(String s) {
		mName = s;
	}
	
	/**
	 * Copies pixels from src into this view's memory holder, truncated to the shorter of the two
	 * arrays, and takes src's offsets and selector. Returns false with nothing changed when there
	 * is no holder, either array is null, or src already points at this view's own array, as a
	 * result from getDrawingResult on the same view does.
	 */
	public boolean setDrawingResult(DrawingResult src) {
		if (mMemHolder == null) {
			ReaderLog.e(TAG, "Illegal state: no memory holder.");
			return false;
		}
		
		int[] data = mMemHolder.getMemory();
		if (data == null || src == null || src.pageData==null || data == src.pageData) {
			ReaderLog.e(TAG, "Illegal status : mPageData");
			return false;
		} 
		mStartOffset = src.startOffset;
		mCurrentOffset = src.currentOffset;
		int min = Math.min(data.length, src.pageData.length);
		
		System.arraycopy(src.pageData, 0, data, 0, min);
		mContentSelector = src.contextSelector;
		return true;
	}
	
	public void flushContentSelector() {
		mContentSelector = null;
	}
	
	public DrawingResult getDrawingResult() {
		DrawingResult dest = new DrawingResult();
		getDrawingResult(dest);
		return dest;
	}

	/**
	 * Pixels are not copied: dest receives a reference to this view's live buffer, along with its
	 * offsets and selector.
	 */
	public boolean getDrawingResult(DrawingResult dest) {
		if (mMemHolder == null) {
			ReaderLog.e(TAG, "Illegal state: no memory holder.");
			return false;
		}
		int [] data = mMemHolder.getMemory();
		if (data == null) {
			ReaderLog.e(TAG, "getDrawingResult : Null memory");
			return false;
		}
		dest.currentOffset = mCurrentOffset;
		dest.startOffset = mStartOffset;
		dest.pageData = data;
		dest.contextSelector = mContentSelector;
		
		return true;
	}
	
	@Override
	public ContentSelector getContentSelector() {
		return mContentSelector;
	}

	@Override
	public int getViewWidth() {
		return mViewWidth;
	}

	@Override
	public int getViewHeight() {
		return mViewHeight;
	}

	@Override
	public void setViewBox(int viewWidth, int viewHeight) {
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mPageBoxWidth = viewWidth - getHorizontalBlankLength();
		mPageBoxHeight = viewHeight - getVerticalBlankLength();
	}

	/**
	 * Coordinate conversions are not supported for text pages; each of them returns null.
	 */
	@Override
	public CommonRect clientToLogic(Rect docRect) {
		return null;
	}

	@Override
	public FloatPoint clientToLogic(Point pt) {
		return null;
	}
	
	@Override
	public Rect logicToClient(CommonRect docRect) {
		return null;
	}

	@Override
	public Point logicToClient(FloatPoint pt) {
		return null;
	}

	@Override
	public void zeroOffsets() {
	}

	
	/**
	 * Returns the cleaned bookmark text. beautfyTitle also stores the cleaned string back, so
	 * later calls start from the trimmed value.
	 */
	public String getBookmarkContent() {
		if (mBookMarkContent == null) {
			return "";
		} else {
			return beautfyTitle(mBookMarkContent);
		}

	}

	public void setBookMarkContent(String content) {
		mBookMarkContent = content;
	}

	public long getStartOffset() {
		return mStartOffset;
	}

	public void setStartOffset(long startOffset) {
		mStartOffset = startOffset;
	}

	public long getCurrentOffset() {
		return mCurrentOffset;
	}

	public void setCurrentOffset(long mCurrentOffset) {
		this.mCurrentOffset = mCurrentOffset;
	}

	@Override
	public int getFontSize() {
		return mFontSize;
	}

	/**
	 * Trims whitespace at both ends and cuts at the first carriage return, then stores and returns
	 * the result. For example "  Chapter 1\r\nText" gives "Chapter 1", and a string of only
	 * whitespace gives "". Null or empty input is returned unchanged and is not stored.
	 */
	private String beautfyTitle(String value) {
		if (value == null || value.length() == 0)
			return value;
		int len = value.length();
		int beginPos = len;
		int endPos = len - 1;
		int i = 0;
		// step 1: 从开头找到第1个有效字符的位置
		for (i = 0; i < len; i++) {
			char ch = value.charAt(i);
			if (!isUselessChar(ch)) {
				beginPos = i;
				break;
			}
		}

		// step 2: 若有'\r',截取到第1次出现的'\r'为止
		int posOfCR = -1;
		for (i = beginPos; i < len; i++) {
			char ch = value.charAt(i);
			if (ch == '\r') {
				posOfCR = i;
				break;
			}
		}
		// A carriage return ends the title. Whitespace just before it is kept because step 3 is
		// skipped, so "Ch 1 \r" gives "Ch 1 ".
		if (posOfCR != -1) {
			if (beginPos < posOfCR)
				setBookMarkContent(value.substring(beginPos, posOfCR));
			else
				setBookMarkContent("");
			return mBookMarkContent;
		}

		// step 3: 从末尾找到第1个有效字符的位置

		for (i = endPos; i >= beginPos; i--) {
			char ch = value.charAt(i);
			if (!isUselessChar(ch)) {
				endPos = i;
				break;
			}
		}

		// beginPos exceeds endPos only when every character is whitespace, because beginPos then
		// stays at len.
		if (beginPos <= endPos)
			setBookMarkContent(value.substring(beginPos, endPos + 1));
		else
			setBookMarkContent("");

		return mBookMarkContent;

	}

	/**
	 * Characters 9 through 13 (tab, line feed, vertical tab, form feed, carriage return) and space
	 * count as useless.
	 */
	boolean isUselessChar(char ch) {
		// 无效字符: \0x09-\0x0d, 空格, tab
		return !((ch < 9 || ch > 13) && (ch != ' ') && (ch != 9));
	}

	@Override
	public float getScale(){
		return mScale;
		}
	
	@Override
	public boolean setScale(float scale){
		return setInitScale(scale);
	}

	/**
	 * Returns true when the scale is unchanged within DELTA_SCALE or lies inside the ladder range,
	 * and false when it had to be clamped: 0.3 stores 0.4 and returns false, while 1.1 is stored
	 * as is. The new value reaches the native side only through parseToFlow.
	 */
	public boolean setInitScale(float scale) {
		boolean flag = true;
		if (Math.abs(scale - mScale) < DELTA_SCALE) {
			return flag;
		}
		
		// 超出范围时取边界值
		boolean aimChanged = false;
		if (scale < mScaleArray[0]) {
			mScale = mScaleArray[0];
			aimChanged = true;
		} else if (scale > mScaleArray[mScaleArray.length - 1]) {
			mScale = mScaleArray[mScaleArray.length - 1];
			aimChanged = true;
		} else {
			mScale = scale;
		}
		return !aimChanged;
	}
	
	/**
	 * Pushes the current scale to the native document under the shared lock.
	 */
	public void parseToFlow() {
		synchronized (TXT_REDER_LOCK) {
			mDocWrapper.nativeSetScaler(mScale);
		}
	}
	
	
	/**
	 * Moves to the largest ladder entry below the current scale, so 1.1 goes to 1.0 and 1.25 goes
	 * to 1.0. At the smallest entry it shows a toast and clears mIsCanZoom instead.
	 */
	@Override
	public void onPageZoomOut() {
		if (!(Math.abs(mScale - mScaleArray[0]) < DELTA_SCALE)) { // 没到最小值
			mIsCanZoom = true;
			float newScale = mScale;
			for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
				if (mScaleArray[nScale] < newScale) {
					newScale = mScaleArray[nScale];
					break;
				}
			}
			mScale = newScale;
			parseToFlow();
		} else {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
			mIsCanZoom = false;
		}
	}

	/**
	 * Moves to the smallest ladder entry above the current scale, so 1.1 goes to 1.25. At the
	 * largest entry it shows a toast and clears mIsCanZoom.
	 */
	@Override
	public void onPageZoomIn() {
		if (!(Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE)) { // 没到最大值
			mIsCanZoom = true;
			float newScale = mScale;
			for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
				if (mScaleArray[nScale] > newScale) {
					newScale = mScaleArray[nScale];
					break;
				}
			}
			mScale = newScale;
			parseToFlow();
		} else {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
			mIsCanZoom = false;
		}
	}

	@Override
	public boolean isBeginReached() {
		return mStartOffset == 0;
	}

	/**
	 * With pagination done, the end is reached once the page number is at least the total.
	 * Otherwise it is reached once the end offset reaches docSize - 1.
	 */
	@Override
	public boolean isEndReached() {
		if (TXTReadingViewHandler.isDivideSuccess) {
			return (mPageNum < TXTReadingViewHandler.totalNum) ? false : true;
		}
		return mCurrentOffset < mDocInfo.docSize - 1 ? false : true;
	}
	
	@Override
	public void setCurPage(long curPage) {
		mPageNum = curPage;
	}
	
	/**
	 * When pagination succeeded, the page is fetched by mPageNum, so mPageNum must already hold
	 * the target page; otherwise the native side steps back from pageObj. A failed fetch (page
	 * handle 0) leaves offsets and pageObj unchanged.
	 */
	@Override
	public void prevPage(boolean rstoreKernelPosition) {
		synchronized (TXT_REDER_LOCK) {
			TXTPageWrapper prepage = new TXTPageWrapper();
			if (TXTReadingViewHandler.isDivideSuccess) {
				mDocWrapper.getPage(prepage, mPageNum);
			} else {
				mDocWrapper.nativeGetPrevPage(prepage, pageObj);
			}
			if (prepage.page == 0) {
				ReaderLog.e(tag, "Get page faild ! prepage.page = " + prepage.page);
				return;
			}

			mStartOffset = prepage.nativeGetStartPos();
			// End offset is start plus data size: a page starting at 1000 that holds 1500 units
			// ends at 2500.
			mCurrentOffset = mStartOffset + prepage.nativeGetDataSize();
			pageObj = prepage;
			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, prepage);
		}
		
	}

	/**
	 * Mirrors prevPage, stepping forward from pageObj when pagination has not succeeded.
	 */
	@Override
	public void nextPage(boolean rstoreKernelPosition) {
		synchronized (TXT_REDER_LOCK) {
			TXTPageWrapper nextpage = new TXTPageWrapper();
			if (TXTReadingViewHandler.isDivideSuccess) {
				mDocWrapper.getPage(nextpage, mPageNum);
			} else {
				mDocWrapper.nativeGetNextPage(nextpage, pageObj);
			}
			if (nextpage.page == 0) {
				ReaderLog.e(tag, "Get page faild ! nextpage.page = " + nextpage.page);
				return;
			}

			mStartOffset = nextpage.nativeGetStartPos();
			mCurrentOffset = mStartOffset + nextpage.nativeGetDataSize();
			pageObj = nextpage;
			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, nextpage);
		}
	}

	/**
	 * Reloads the page containing mStartOffset into pageObj, so a position set by setGotoPos or
	 * setGotoPosByPageNum takes effect here. Offsets are then snapped to that page's actual start
	 * and end. The offset is narrowed to int for the native call.
	 */
	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate,
							   boolean bPrompt) {
		super.drawCurPage(bHistory, bInvalidate, bPrompt);
		synchronized (TXT_REDER_LOCK) {
			mDocWrapper.nativeGetPageByPos(pageObj, (int) mStartOffset);
			if (pageObj.page == 0) {
				ReaderLog.e(tag, "Get page faild ! pageObj.page = " + pageObj.page);
				return false;
			}
			mStartOffset = pageObj.nativeGetStartPos();
			mCurrentOffset = mStartOffset + pageObj.nativeGetDataSize();

			TPKRenderInfo renderInfo = new TPKRenderInfo();
			setRenderInfo(renderInfo);
			renderPage(renderInfo, pageObj);
			// 渲染完成后通知高亮
			// Still under TXT_REDER_LOCK, so a highlight that clears the flag under that lock is
			// not woken by a page drawn before it.
			synchronized (TXTViewSearchHighlighter.myLock) {
				TXTViewSearchHighlighter.pageDrawn = true;
				TXTViewSearchHighlighter.myLock.notify();
			}
		}
		return true;
	}
	
	/**
	 * Smoothing is read at each render, so a change to mUseSmoothFlag applies to the next page
	 * drawn.
	 */
	void setRenderInfo(TPKRenderInfo renderInfo) {
		renderInfo.dpi = getDensityDpi();
		renderInfo.smoothTag = getSmoothParamBasedOnPendingState();
	}
	
	
	@Override
	public boolean getGotoPageState() {
		return false;
	}
	
	protected int getSmoothParamBasedOnPendingState(){
		return mUseSmoothFlag?14:0;
	};
	  @Override
	  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	  }

	 /**
	  * Works like drawCurPage but loads into a new wrapper and replaces pageObj only on success.
	  * It does not notify the search highlighter.
	  */
	 public boolean drawPageByPos(long pos) {
		ReaderLog.e("TXT_JAVA", "drawPageByPos pos:"+pos);
		synchronized (TXT_REDER_LOCK) {
		TXTPageWrapper page = new TXTPageWrapper();
		mDocWrapper.nativeGetPageByPos(page, (int) pos);
		 if (page.page == 0) {
			 ReaderLog.e(tag, "Get page faild ! page.page = " + page.page);
			 return false;
		 }
		 mStartOffset = page.nativeGetStartPos();
		 mCurrentOffset = mStartOffset + page.nativeGetDataSize();
		 pageObj = page;
		 TPKRenderInfo renderInfo = new TPKRenderInfo();
		 setRenderInfo(renderInfo);
		 renderPage(renderInfo, page);
		}
	    return true;
	  }
	 /**
	  * Sets both offsets to pos so the next drawCurPage loads the page containing it. Negative
	  * values become 0 only when document info is present.
	  */
	 public void setGotoPos(long pos) {
		 if (mDocInfo != null && pos < 0) {
			 pos = 0;
		 }
		 mStartOffset = pos;
		 mCurrentOffset = pos;
	 }
	/**
	 * Only the start offset changes; the end offset stays as it was until the page is drawn.
	 */
	public void setGotoPosByPageNum(long pageNumber) {
		synchronized (TXT_REDER_LOCK) {
			mStartOffset = mDocWrapper.getPosByPageNum(pageNumber);
		}
	}
	
	public int getPosByPageNum(long pageNum) {
		synchronized (TXT_REDER_LOCK) {
			return mDocWrapper.getPosByPageNum(pageNum);
		}
	}
	
	/**
	 * The theme background is applied before the native call renders into mPageData. The selector
	 * is then rebuilt for the page just rendered, since every caller assigns pageObj first.
	 * Bookmark text is the 20 units that follow mStartOffset.
	 */
	protected boolean renderPage(TPKRenderInfo renderInfo, TXTPageWrapper srcPage) {
		switchThemeBackground();
		mDocWrapper.nativeRenderPage(renderInfo, mPageData, srcPage);
		initSelection(new Size(mPageBoxWidth, mPageBoxHeight));
		int nBookMarkCount = 20;
		CommonString cs = new CommonString();
		mDocWrapper.nativeGetText(mStartOffset, mStartOffset
				+ nBookMarkCount, cs);
		setBookMarkContent(cs.result);
		return false;
	}

	
	@Override
	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}
	@Override
	public float getMinScale() {
		return mScaleArray[0];
	}
	
	/**
	 * Replaces any previous selector with a fresh one for the current page and margins, with
	 * nothing selected.
	 */
	public boolean initSelection(Size pageBox) {
		mContentSelector = null;
		mContentSelector = new ContentSelector(pageBox, mTopMargin, mLeftMargin,
				pageObj, mDocWrapper);
		mContentSelector.unSelect();
		return true;
	}
	@Override
	public boolean haveSameCoordsSystems() {
		return true;
	}
	/**
	 * The image origin sits at the left and top margins in client coordinates.
	 */
	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
		
		return true;
	}
	public static void initDefaultFountSize(Context context){
	}
}
