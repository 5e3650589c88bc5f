package com.galvovex.apabikit.view.render;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.io.Serializable;

/**
 * One job of the render thread: draw one page of a page view into a bitmap.
 * <br>
 * Task types: 0 stops the thread, 1 clears the queue, 2 renders the previous page, 3 the next
 * page, 4 the current page, 5 lays the current reflow page out again without drawing, 6 draws
 * the whole current fixed page at its fit scale (the fuzzy image shown while zooming) and 8
 * measures the largest page box. A neighbouring fixed page keeps the scale and offsets the page
 * view had when the task was made, because the tasks for both neighbours share one page view; the
 * current page renders as it stands.
 */
public class PageTaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * True while the fixed page shown is at its smallest scale; such pages are rendered at their
	 * own size and centred later.
	 */
	public static boolean isMinScale = false;

	private transient PageView mPageView;
	private long mPageNum;
	private int mTaskType;
	private boolean mIsReflow;

	private float mScale;
	private float mOffsetX;
	private float mOffsetY;

	private boolean mIsRestoreTask = false;
	private boolean mRepairPageNum = false;

	private transient CxFlowRenderResult mRenderResult = null;
	private transient ContentSelector mContentSelector = null;
	private String mBookMarkContent = null;
	private transient Rect mPageRect = new Rect();
	private transient Rect mMaxPageRect = new Rect();
	private float mMinScaleFitPage = 1;
	private boolean mDocBegin = false;
	private boolean mDocEnd = false;

	public PageTaskInfo(PageView pageView, long pageNum, int taskType, boolean isReflow) {
		mPageView = pageView;
		mPageNum = pageNum;
		mTaskType = taskType;
		mIsReflow = isReflow;
		if (!isReflow && pageView != null) {
			mScale = pageView.getScale();
			mOffsetX = pageView.getOffsetX();
			mOffsetY = pageView.getOffsetY();
		}
	}

	/**
	 * Draws the page into bitmap. lastResult is the result of the page rendered before; a
	 * neighbouring reflow page starts from the stored result of the page next to it, or else from
	 * lastResult.
	 */
	public boolean render(Bitmap bitmap, CxFlowRenderResult lastResult) {
		if (mPageView == null || bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		mPageView.setPageData(bitmap);
		boolean bSuccess = mIsReflow ? renderReflow(lastResult) : renderFixed();
		mPageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (!mIsReflow && isMinScale && mTaskType != 6) {
			int width = Math.min(mPageView.getPageViewWidth(), bitmap.getWidth());
			int height = Math.min(mPageView.getPageViewHeight(), bitmap.getHeight());
			if (width > 0 && height > 0) {
				mPageRect.set(0, 0, width, height);
			}
		}
		return bSuccess;
	}

	private boolean renderFixed() {
		mPageView.setCurPage(mPageNum);
		if (mTaskType == 6) {
			float scale = mPageView.getScale();
			float offsetX = mPageView.getOffsetX();
			float offsetY = mPageView.getOffsetY();
			mPageView.updateScales();
			mMinScaleFitPage = mPageView.getMinScale();
			mPageView.setScale(mMinScaleFitPage);
			mPageView.setOffsetX(0);
			mPageView.setOffsetY(0);
			boolean bSuccess = mPageView.drawCurPage(false, false, false);
			mPageView.setScale(scale);
			mPageView.setOffsetX(offsetX);
			mPageView.setOffsetY(offsetY);
			return bSuccess;
		}
		if (mTaskType == PageDatasDeal.PRE || mTaskType == PageDatasDeal.NEXT) {
			mPageView.setScale(mScale);
			mPageView.setOffsetX(mOffsetX);
			mPageView.setOffsetY(mOffsetY);
		}
		return mPageView.drawCurPage(true, false, false);
	}

	private boolean renderReflow(CxFlowRenderResult lastResult) {
		boolean bSuccess = true;
		switch (mTaskType) {
		case PageDatasDeal.PRE:
			mPageView.cloneContent(getStoredResult(mPageNum + 1, lastResult));
			mPageView.setCurPage(mRepairPageNum ? mPageNum + 1 : mPageNum);
			mPageView.prevPage(false);
			break;
		case PageDatasDeal.NEXT:
			mPageView.cloneContent(getStoredResult(mPageNum - 1, lastResult));
			mPageView.setCurPage(mPageNum);
			mPageView.nextPage(false);
			break;
		case 5:
			if (mPageView instanceof ReflowRender) {
				bSuccess = ((ReflowRender) mPageView).render();
			}
			break;
		default:
			bSuccess = mPageView.drawCurPage(false, true, false);
			break;
		}
		mRenderResult = mPageView.getRenderResult();
		mDocBegin = mPageView.isDocBegin();
		mDocEnd = mPageView.isDocEnd();
		if (isTxtTask()) {
			mContentSelector = mPageView.getContentSelector();
			mBookMarkContent = ((TXTPageViewParent) mPageView).getBookmarkContent();
		}
		return bSuccess;
	}

	/**
	 * After stale tasks were dropped ahead of this one, the last result belongs to some other page,
	 * so only a stored result is taken.
	 */
	private CxFlowRenderResult getStoredResult(long pageNum, CxFlowRenderResult lastResult) {
		CxFlowRenderResult result = RenderPagesTask.mRenderResultMap.get(pageNum);
		return result != null || mIsRestoreTask ? result : lastResult;
	}

	/**
	 * Measures the largest page box of the document at the current scale, for type 8.
	 */
	public void getMaxPageReact() {
		if (mPageView != null && !mPageView.getMaxPageRect(mMaxPageRect)) {
			mMaxPageRect.setEmpty();
		}
	}

	public Rect getMaxPageRect() {
		return mMaxPageRect;
	}

	/**
	 * The part of the bitmap the page covers: the whole bitmap, or at the smallest fixed scale
	 * the page's own size from the top-left corner.
	 */
	public Rect getPageRect() {
		return mPageRect;
	}

	public float getMinScalFitPage() {
		return mMinScaleFitPage;
	}

	public CxFlowRenderResult getRenderResult() {
		return mRenderResult;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public long getPageNum() {
		return mPageNum;
	}

	public boolean isDocBegin() {
		return mDocBegin;
	}

	public boolean isDocEnd() {
		return mDocEnd;
	}

	public boolean isTxtTask() {
		return mPageView instanceof TXTPageViewParent;
	}

	public String getBookMarkContent() {
		return mBookMarkContent;
	}

	public ContentSelector getContentSelector() {
		return mContentSelector;
	}

	/**
	 * A page task is stale once the page shown has moved more than one page away from it; the
	 * other task types stay valid.
	 */
	public boolean getTaskIsValid() {
		if (mTaskType != PageDatasDeal.PRE && mTaskType != PageDatasDeal.NEXT && mTaskType != 4) {
			return true;
		}
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		return pageDatas == null || Math.abs(pageDatas.mCurPageNum - mPageNum) <= 1;
	}

	/**
	 * Marks the task the render thread kept after dropping the stale ones queued before it.
	 */
	public void setIsRestoreTask(boolean isRestoreTask) {
		mIsRestoreTask = isRestoreTask;
	}

	/**
	 * Set on a TXT previous-page task when the page shown starts inside its page, so the page
	 * before it is that same page.
	 */
	public void setRepairPageNum(boolean repairPageNum) {
		mRepairPageNum = repairPageNum;
	}

	/**
	 * Drops what the task holds once its result is not wanted.
	 */
	public void destoryPageData() {
		mPageView = null;
		mRenderResult = null;
		mContentSelector = null;
		mBookMarkContent = null;
	}
}
