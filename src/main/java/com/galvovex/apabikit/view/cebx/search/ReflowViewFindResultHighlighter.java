/*
 * Highlights a search hit in a reflow view. prepareForHighlight moves the pages to the hit's start
 * and refreshes them, highlight stores the hit's rects and requests a redraw, and draw fills each
 * rect in the selected-text color. backupPosition and restorePosition save the shown page start
 * before a search and return to it. removeSpots and cancelHighlight clear the rects and refresh
 * the pages, and cancelHighlight also removes the view's extra drawer.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReflowViewFindResultHighlighter implements  ViewExtraDrawer {
	private static final String TAG = "ReflowViewFindResultHighlighter" ;
	private CEBXReflowViewParent mReflowView = null ;
	private PageDatasDeal mPageDatas = null;
	
	private CxFlowRenderResult mOldResult = null ;
	private ArrayList<CommonRect>  mSpots = null ;
	
	private boolean mBackuped = false ;
	
	public ReflowViewFindResultHighlighter(CEBXReflowViewParent reflowView) {  
		mReflowView = reflowView ;  
	}
	
	/**
	 * mPageDatas, which navigation and refresh calls use, is assigned only by this constructor.
	 */
	public ReflowViewFindResultHighlighter(PageDatasDeal pageDatas ,CEBXReflowViewParent reflowView){
		mReflowView = reflowView ;
		mPageDatas=pageDatas;
	}
	
	/**
	 * Records the view's current render result, whose posstart restorePosition later returns to.
	 */
	public void backupPosition() {
		if(mReflowView == null) {
			mBackuped = false ;
		}else {
			mBackuped = true ;
			
			mOldResult = mReflowView.getRenderResult();
		}
	}
	
	public void setmOldResult(CxFlowRenderResult mOldResult) {
		this.mOldResult = mOldResult;
	}

	public CxFlowRenderResult getmOldResult() {
		return mOldResult;
	}

	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}

	/**
	 * Needs a prior backupPosition, or setmBackuped(true) with a render result set; otherwise it
	 * only logs.
	 */
	public void restorePosition() {
		if(!mBackuped || mReflowView==null) {
			ReaderLog.p(TAG , "not ready to restore!");
		}else {
			mPageDatas.gotoPostion(mOldResult.posstart);
		}
	}

	public boolean prepareForHighlight(CxFlowSearchResult searchResult) {
		boolean readyForHLightening = false ;
		
		if(mReflowView == null) {
			//no view to highlight in
		}else {
			gotoPos(searchResult) ;
			
			readyForHLightening = true ;
			
			mPageDatas.clearTasks();
			mPageDatas.refreshPages(); 
		}
		
		return readyForHLightening ;
	}
	
	/**
	 * Same as the one-argument form, but passes the searcher to refreshPages.
	 */
	public boolean prepareForHighlight(CxFlowSearchResult searchResult,BookContentReflowSearcher mSearcher) {
		boolean readyForHLightening = false ;
		
		if(mReflowView == null) {
			//no view to highlight in
		}else {
			gotoPos(searchResult) ;
			
			readyForHLightening = true ;
			
			mPageDatas.clearTasks();
			mPageDatas.refreshPages(mSearcher); 
		}
		
		return readyForHLightening ;
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, then posts a redraw; a null list just draws
	 * nothing.
	 */
	public void highlight(ArrayList<CommonRect> spots) {
		mSpots   =   spots;
		
		mPageDatas.getAnimationView().postInvalidate();
		if(mSpots==null) {
			ReaderLog.p(TAG, "null pointer ,no rects to draw!");
		}
	}
	
	/**
	 * Clears the stored list in place, so the list passed to highlight is emptied too, then
	 * refreshes the pages.
	 */
	public void removeSpots() {
		if(mSpots != null) {
			mSpots.clear();
		}
		 
		if(this.mReflowView!= null) {
			mPageDatas.clearTasks();
			mPageDatas.refreshPages();
		}
	}
	
	/**
	 * Drops the rects and sets the view's extra drawer to null before refreshing.
	 */
	public void cancelHighlight() {
		mSpots = null ;
		
		if(mReflowView==null) {
			ReaderLog.p(TAG, "no view to cancel!");
		}else {
            mReflowView.setExtraDrawer(null) ;
            
            mPageDatas.clearTasks();
            mPageDatas.refreshPages();
		}
	}
	
	private void gotoPos(CxFlowSearchResult searchResult) {
		if(mReflowView != null) {
			mPageDatas.gotoPostion4Hightlight(searchResult.posstart);
		}
	}


	/**
	 * Maps each stored rect from logical to client coordinates before filling it; nothing is drawn
	 * while mSpots is null.
	 */
	@Override
	public void draw(Canvas canvas) { 
		if(mSpots != null) {
			
		   Paint   paint   =   new   Paint(); 
		   
		   paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		   int count =   mSpots.size();
		   for   ( int i= 0;i<count;++i   )   {  
		    CommonRect   r   = mSpots.get(i)   ;
		    Rect  realRect = mReflowView.logicToClient(r);
		    canvas.drawRect(realRect, paint);
		   }    
		}
		
	}
}
