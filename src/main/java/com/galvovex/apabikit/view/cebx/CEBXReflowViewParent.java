/*
 * Holds the reading position, zoom level and last render result for a reflowable document view,
 * and converts between flow positions, page numbers and screen coordinates. The current position
 * is a start and an end pair of paragraph and element indices. Paging, zooming and jumping to a
 * page first update these indices, mBasePosY and mReflowScale, and then call drawCurPage. A page
 * jump runs in an AsyncTask that maps a page number to a flow position off the UI thread. Whether
 * this view is the one last rendered is decided by comparing its mRenderResult with the shared
 * RenderInfo result.
 */
package com.galvovex.apabikit.view.cebx;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Reflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public class CEBXReflowViewParent extends CEBXPageView implements ReflowRender {
	
	
	/**
	 * Tolerance for float comparisons against the scale limits, so a scale such as 2.4999 still
	 * counts as the largest step.
	 */
	protected static final float DELTA_SCALE = 0.001f;
	
	/**
	 * Zoom steps in ascending order. The min and max checks read the first and last entries, and
	 * both zoom loops rely on this order.
	 */
	protected float[] mScaleArray = {0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f, 2.0f, 2.5f};
	
	/**
	 * Starts at the largest entry of mScaleArray, so zooming in is refused until the user has
	 * zoomed out.
	 */
	protected float mReflowScale = 2.5f;

	/**
	 * 渲染之后，当前页第一个元素的位置	  
	 */
	protected double mBasePosY = 0;
	
	/**
	 * 翻页时，下一页第一个元素的位置
	 */
	protected int mStartParaIndex = 0;
	protected int mStartElemIndex = 0;
	
	/**
	 * 渲染后，当前页最后一个元素的最后一行
	 */
	protected int mRowCount = 0;
	/**
	 * 渲染后，当前页最后一个元素的位置
	 */
	protected int mEndParaIndex = 0;
	protected int mEndElemIndex = 0;
	
	protected boolean mPrePage = true;
	
	protected String mTextForBookmark = null;
	
	/**
	 * 阅读数据的UIMgr
	 */
	protected ReadingDataUIMgr4Reflow mReadingDataUIMgr = null;
	
	
	/**
	 * False means the pending state is set, and getSmoothParamBasedOnPendingState then returns 0
	 * instead of 14.
	 */
	protected boolean mUseSmoothFlag = true;
	
	/**
	 * Result of the last render. The begin and end flags drive the paging guards, and posstart and
	 * posend bound the bookmark text and the isRendered check.
	 */
	CxFlowRenderResult mRenderResult = new CxFlowRenderResult();
	
	/**
	 * The page box is the view size minus the margins. For example, a view width of 720 with left
	 * and right margins of 30 each gives a box width of 660.
	 */
	public CEBXReflowViewParent(Context context, CEBXDocWrapper docWrapper, long totalPages, int viewWidth, int viewHeight) {
		super(context, docWrapper, totalPages, viewWidth, viewHeight);
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin+mBottomMargin);
		
		mReadingDataUIMgr = new ReadingDataUIMgr4Reflow(context, this);
	}
	
	
	
	/**
	 * Returns the manager only if initialize(true, this) succeeds, and null otherwise, so callers
	 * must check for null.
	 */
	public ReadingDataUIMgr getReadingDataUIMgr() {
		return mReadingDataUIMgr.initialize(true, this)? mReadingDataUIMgr:null;
	}
	
	public int getViewType() {
		return 2;
	}
	
	
	@Override
    public void setViewBox(int view_width, int view_height) {
        // Recomputes the box in the same way as the constructor. This only stores sizes and does
        // not trigger a render.
        mPageBoxWidth = view_width - (mLeftMargin+mRightMargin);
        mPageBoxHeight = view_height - (mTopMargin+mBottomMargin);
        mViewWidth=view_width;
        mViewHeight = view_height;
    }
	
	@Override
    public long getCurPage(){
		// Maps the current start paragraph and element to a fixed page number through the
		// structure document. Returns 0 when there is no structure document.
		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		long pagenum = 0;
		if(flowWrapper==null) {
			pagenum = 0;
		}else{
			CxFlowPosition flowpos = new CxFlowPosition();
			flowpos.paraIndex = getParaIndex();
			flowpos.elemIndex = getElemIndex();
			CxFixedPosition fixedpos = new CxFixedPosition();
			flowWrapper.GetFixedPosition(flowpos, fixedpos);
			pagenum = fixedpos.pagenum;
		}
        return pagenum;
    }

    public float getScale() {
        return mReflowScale;
    }

    public boolean isMaxScale() {
    	return mReflowScale >= mScaleArray[mScaleArray.length-1];
	}

	public boolean isMinScale() {
		return mReflowScale <= mScaleArray[0];
	}

	public float getMaxScale() {
		return mScaleArray[mScaleArray.length-1];
	}

	public float getMinScale() {	
		return mScaleArray[0];
	}
	
	/**
	 * Clamps the scale to the range of mScaleArray. For example, setScale(3.0f) stores 2.5f and
	 * returns false, and setScale(0.9f) stores 0.9f unchanged even though it is not a listed step.
	 */
	public boolean setScale(float scale) {
		
		boolean bRet = true;
		if(scale < mScaleArray[0]) {
			bRet = false;
			scale = mScaleArray[0];
		}
		else if(scale > mScaleArray[mScaleArray.length-1]) { 
			bRet = false;
			scale = mScaleArray[mScaleArray.length-1];
		}

		mReflowScale = scale;
		return bRet;
	}
	

	public void setBasePosY(double BasePosY) {
		mBasePosY = BasePosY;
	}
	

	public double getBasePosY() {
		return mBasePosY;
	}
	

	/**
	 * Sets both the start and the end index, so getNextParaIndex equals getParaIndex until
	 * something changes the end index.
	 */
	public void setParaIndex(int ParaIndex) {
		mStartParaIndex = ParaIndex;
		mEndParaIndex = ParaIndex;
	}
	

	public int getParaIndex() {
		return mStartParaIndex;
	}

	public int getNextParaIndex() {
		return mEndParaIndex;
	}

	public void setElemIndex(int ElemIndex) {
		mStartElemIndex = ElemIndex;
		mEndElemIndex = ElemIndex;
	}

	public int  getElemIndex() {
		return mStartElemIndex;
	}
	
	public int  getNextElemIndex() {
		return mEndElemIndex;
	}
	
	
	public void setRowCount(int RowCount) {
		mRowCount = RowCount;
	}

	public int getRowCount() {
		return mRowCount;
	}

	
	/**
	 * Shows the first-page toast as a side effect when the render result is at the document start.
	 * Use isBeginNoPrompt for a silent check.
	 */
	public boolean isBegin() {
		boolean bBegin = false;
		if(mRenderResult.docbegin) {
			bBegin = true;
			ReaderToast toast = ReaderToast.getInstance();
			toast.show(getContext(), R.string.prompt_reflow_prevPage, false);
		}
		return bBegin;
	}
	/**
	 * 如果是流式文档，判断是否已经到最后一页。
	 */
	public boolean isEnd() {
		boolean bEnd = false;
		if(mRenderResult.docend) {
			bEnd = true;
			ReaderToast toast = ReaderToast.getInstance();
			toast.show(getContext(), R.string.prompt_reflow_nextPage, false);
		}
		return bEnd;
	}
	
	//send no prompt
	public boolean isBeginNoPrompt() {
		return mRenderResult.docbegin;
	}
	//send no prompt
	public boolean isEndNoPrompt() {
		return mRenderResult.docend;
	}
	
	
	/**
	 * Copies the four indices and the render result from another reflow view into this one. Any
	 * other view type is ignored.
	 */
	public void cloneContent(PageView v) {
		if (v instanceof CEBXReflowViewParent) {
			CEBXReflowViewParent view = (CEBXReflowViewParent)v;
			mStartParaIndex = v.getParaIndex();
			mStartElemIndex = v.getElemIndex();
			mEndParaIndex = v.getNextParaIndex();
			mEndElemIndex = v.getNextElemIndex();
			view.mRenderResult.getData(mRenderResult, true);
		}
	}
	/**
	 * Takes the start and end indices from posstart and posend of the given result, then copies
	 * the whole result into mRenderResult.
	 */
	public void cloneContent(CxFlowRenderResult r) {
		if (r instanceof CxFlowRenderResult) {
			CxFlowRenderResult renderResult = r;
			mStartParaIndex = renderResult.posstart.paraIndex;
			mStartElemIndex = renderResult.posstart.elemIndex;
			mEndParaIndex = renderResult.posend.paraIndex;
			mEndElemIndex = renderResult.posend.elemIndex;
			renderResult.getData(mRenderResult, true);
		}
	}
	
	
	/**
	 * Does nothing at the document start. Otherwise the base position moves to the bottom of the
	 * usable area, which is the view height minus the top and bottom margins, instead of 0 as in
	 * nextPage.
	 */
	public void prevPage(boolean bHistory) 
	{
		if(!mRenderResult.docbegin) {
			mBasePosY = mViewHeight - (mTopMargin+mBottomMargin);
			mPrePage = true;
			drawCurPage(bHistory, true, true);
		} 
	}

	/**
	 * Does nothing at the document end. Otherwise the base position resets to 0 and the page is
	 * drawn with mPrePage false.
	 */
	public void nextPage(boolean bHistory) {
		
		if(!mRenderResult.docend) {
			mPrePage = false;
			mBasePosY = 0;
			drawCurPage(bHistory, true, true);
		} 
	}
	
	/**
	 * Page numbers are 1-based and accepted only from 1 to mPageCount. mIsGoingToPage stays true
	 * until onPostExecute clears it.
	 */
	public void gotoPage(long lPageIndex) {
		if (lPageIndex < 1 || lPageIndex > mPageCount)
			return;
		mIsGoingToPage = true;
		GotoPageTask gotoPageTask = new GotoPageTask();
		gotoPageTask.execute((int)lPageIndex);
	}
	
	public void gotoPos(CxFlowPosition flowPos, boolean drawImmediatly) {
		setParaIndex(flowPos.paraIndex);
		setElemIndex(flowPos.elemIndex);
		mBasePosY = 0;
	}

	
	
	/**
	 * 翻页时，根据目标位置来指定渲染首地址
	 */
	
    private class GotoPageTask extends AsyncTask<Integer, Void, Integer> {
        private ProgressDialog mProgress;

        protected void onPreExecute() {
            // Shows a progress dialog that cannot be cancelled, so the user cannot act on the view
            // while the page position is computed.
            mProgress = new ProgressDialog(mContext);
            mProgress.setIcon(android.R.drawable.ic_popup_sync);
            mProgress.setMessage(mContext.getString(R.string.prompt_goto_page));
            mProgress.setCancelable(false);
            mProgress.show();
            super.onPreExecute();
        }

        /**
         * Converts the top-left corner (0, 0) of the requested page into a flow position. Returns
         * -1 when there is no structure document and 0 otherwise.
         */
        protected Integer doInBackground(final Integer... params) {
            int nPageNum = params[0];
            {
                CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
                if(flowWrapper==null) {
                	return -1;
                }
                CxFlowPosition flowpos = new CxFlowPosition();
                CxFixedPosition fixedpos = new CxFixedPosition();
                fixedpos.pagenum = nPageNum;
                fixedpos.xpos = 0.0;
                fixedpos.ypos = 0.0;
                boolean success = flowWrapper.GetFlowPosition(fixedpos, flowpos);
                // If the conversion fails, the position falls back to the start of the document,
                // paragraph 0 and element 0.
                if(!success) {
                	flowpos.paraIndex = 0;
                	flowpos.elemIndex = 0;
                }
                // Start and end are set to the same position, and the base position is reset to 0,
                // as in gotoPos.
                mEndParaIndex = mStartParaIndex = flowpos.paraIndex;
        		mEndElemIndex = mStartElemIndex = flowpos.elemIndex;	
        		mBasePosY = 0;
            }
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed and the page is drawn for either result, but the view is
            // invalidated only when the background step returned 0.
            mProgress.dismiss();
            drawCurPage(false, false, false);
            if(result == 0){
            	invalidate();
            }
            mIsGoingToPage = false;
            super.onPostExecute(result);
        }
    }
	
	/**
	 * Steps down to the largest scale below the current one. For example, from 1.1 the downward
	 * scan skips 2.5 through 1.25 and picks 1.0. At the minimum a toast is shown instead.
	 */
	public void onPageZoomOut() {
		
		if(Math.abs(mReflowScale - mScaleArray[0]) < DELTA_SCALE) {
			ReaderToast toast = ReaderToast.getInstance();
			toast.show(getContext(), R.string.error_zoomout, false);
			return;
		}

		float fNewScale = mReflowScale;
		for(int nScale = mScaleArray.length -1; nScale >=0; nScale--) {
			if(mScaleArray[nScale] < mReflowScale) {
				fNewScale = mScaleArray[nScale];
				break;
			}
		}
		mReflowScale = fNewScale;

		drawCurPage( false, true, true);

	}
	
	/**
	 * Steps up to the smallest scale above the current one. For example, from 1.0 the scan reaches
	 * 1.25 first. At the maximum a toast is shown instead.
	 */
	public void onPageZoomIn(){
		if(Math.abs(mReflowScale - mScaleArray[mScaleArray.length-1]) < DELTA_SCALE) {
			ReaderToast toast = ReaderToast.getInstance();
			toast.show(getContext(), R.string.error_zoomin, false);
			return;
		}

		float fNewScale = mReflowScale;
		for(int nScale = 0; nScale < mScaleArray.length; nScale++) {
			if(mScaleArray[nScale] > mReflowScale) {
				fNewScale = mScaleArray[nScale];
				break;
			}
		}
		mReflowScale = fNewScale;
		
		drawCurPage( false, true, true);
	}

	
	/**
	 * In this class it draws nothing and returns true. Paging, zooming, render and GotoPageTask
	 * all call it after updating the position state.
	 */
	public boolean drawCurPage(boolean bHistory, boolean drawImmediatly,  boolean bFirst) {
		return true;
	}

    protected int getSmoothParamBasedOnPendingState() {
   	 return mUseSmoothFlag ? 14 : 0;
    }
    
    
    /**
     * Returns an empty string if this view is not the one last rendered. Because
     * isBookmarkTextReady returns false, the text between posstart and posend is fetched and
     * processed again on every call.
     */
    public String getBookmarkContent() {
		if(!isRendered()) {
			return "";
		} else {
			if(!isBookmarkTextReady()) {
				String PageText = mDocWrapper.GetStructureDoc().GetTextContent(mRenderResult.posstart,mRenderResult.posend);
				mTextForBookmark = BookmarkProcessor.getBookmarkText(PageText);
			}
			return mTextForBookmark;
		}
	}
    
    private boolean isBookmarkTextReady() {
    	return false;
    }
    
    
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	

	public void setPrePage(boolean bPrePage) {
		mPrePage = bPrePage;
	}
	public boolean getPrePage() {
		return mPrePage;
	}
	
	
	/**
	 * Adds the margins and rounds half up for non-negative values. For example, left 10.4 with a
	 * left margin of 20 gives (int)30.9, which is 30.
	 */
	public android.graphics.Rect logicToClient(CommonRect rt) {
		Rect result = new Rect();
		result.left = (int) (rt.left + mLeftMargin + 0.5f);
		result.top = (int) ( rt.top + mTopMargin+ 0.5f);
		result.right = (int) ( rt.right + mLeftMargin+ 0.5f);
		result.bottom = (int) ( rt.bottom+ mTopMargin + 0.5f);
		return result;
	}
	/**
	 * Reverses logicToClient by subtracting the margins, with no rounding.
	 */
	public CommonRect clientToLogic(android.graphics.Rect rt) {
		CommonRect result = new CommonRect();
		result.left = rt.left-mLeftMargin;
		result.top = rt.top-mTopMargin;
		result.right = rt.right-mLeftMargin;
		result.bottom = rt.bottom-mTopMargin;
		return result;
	}
	public android.graphics.Point logicToClient(FloatPoint pt) {
		Point result = new Point();
		result.x = (int)(pt.x+mLeftMargin+0.5f);
		result.y = (int)(pt.y+mTopMargin+0.5f);
		return result;
	}
	/**
	 * Rounds only and does not shift by the margins. For example, (3.6, 2.2) gives (4, 2).
	 */
	public android.graphics.Point logicToClientNoMargin(FloatPoint pt) {
		Point result = new Point();
		result.x = (int)(pt.x+0.5f);
		result.y = (int)(pt.y+0.5f);
		return result;
	}
	public FloatPoint clientToLogic(android.graphics.Point pt) {
		FloatPoint result = new FloatPoint();
		result.x = pt.x-mLeftMargin;
		result.y = pt.y-mTopMargin;
		return result;
	}
	
	
	public void zeroOffsets() {
		setOffsetX(0);
		setOffsetY(0);
	}


	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}


	@Override
	public boolean getBriefResultOfRender(CxFlowRenderResult result) {
		return RenderInfo.getInstance().getRenderInfo(result);
	}


	
	@Override
	public CEBXStructureDocWrapper getStructureDocWrapper() {
		return mDocWrapper == null ? null:mDocWrapper.GetStructureDoc();
	}
	
	
	@Override
	public float getCurScale() {
		return mReflowScale;
	}
	
	
	@Override
	public boolean render() {
		return drawCurPage(true, false, false);
	}
	
	
	@Override
	public boolean isRendered() {
		// True only when RenderInfo holds a result and its start and end positions equal those of
		// this view's mRenderResult.
		return !RenderInfo.getInstance().isRendered()? false:RenderInfo.getInstance().isRendered(mRenderResult);
	}
	
	
	@Override
	public void clearPendingState() {
		mUseSmoothFlag = true;
	}
	
	
	@Override
	public boolean isPendingState() {
		// The pending state is stored inverted in mUseSmoothFlag: setPendingState clears the flag
		// and clearPendingState sets it.
		return !mUseSmoothFlag;
	}


	@Override
	public void setPendingState() {
		mUseSmoothFlag = false;
	}


	@Override
	public boolean haveSameCoordsSystems() {
		return true;
	}


	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		// Client and image coordinates differ only by the left and top margins, matching
		// logicToClient.
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
		return true;
	}
	
}
