/*
 * Highlights search hits on a reflowed EPUB page by converting each hit's logical rectangles into
 * the view's client coordinates and painting them when the view calls draw; the constructors
 * register this object as the view's extra drawer. highlight rebuilds the shared mRects list and
 * sets the view's chapter and page. It then either refreshes the pages (same chapter as last time)
 * or jumps through the page data to the new chapter page. backupPosition stores the view's render
 * result so restorePosition can later jump back to that chapter and page. removeSpots and
 * cancelHighlight end the highlighting, the latter by unregistering the drawer.
 */
package com.galvovex.apabikit.view.epub.search;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * 在重排页面上用矩形高亮显示查找结果。
 */
public class EPUBReflowViewFindResultHighlighter implements ViewExtraDrawer {

	private static final String TAG = "EPUBReflowViewFindResultHighlighter";
	private EPUBPageViewParent mReflowView = null;
	private PageDatasDeal mPageDatas = null;
	/**
	 * Null until the first highlight call; highlight fills it and draw reads it on every paint.
	 */
	private ArrayList<Rect> mRects = null; //in client coords system
	
	private int mCurPageNo = 0;
	/**
	 * Chapter of the previous highlight call; starting at 0 means a first call for chapter 3 gives
	 * a difference of 3 and causes a page jump.
	 */
	private int mCurChapterNo = 0;
	
	/**
	 * Set only by backupPosition or setmBackuped, and checked by restorePosition before it uses
	 * mOldResult.
	 */
	private boolean mBackuped = false;
	private EPUBRenderResult mOldResult = null;
	
	/**
	 * 
	 * @param view 在这个View上画矩形。
	 */
	public EPUBReflowViewFindResultHighlighter( EPUBPageViewParent view )
	{
		this.mReflowView = view;
		if ( mReflowView == null )
		{
			ReaderLog.e( TAG, "no fixed view to decorate, null pointer!" );
		}
		else
			mReflowView.setExtraDrawer( this );
	}
	
	/**
	 * Page data is the object that highlight, removeSpots, cancelHighlight and the goto methods
	 * use to refresh or navigate; the single-argument constructor leaves it null.
	 */
	public EPUBReflowViewFindResultHighlighter( PageDatasDeal pageDatas, EPUBPageViewParent view )
	{
		this.mReflowView = view;
		this.mPageDatas = pageDatas;
		if ( mReflowView == null )
		{
			ReaderLog.e( TAG, "no fixed view to decorate, null pointer!" );
		}
		else
			mReflowView.setExtraDrawer( this );
	}
	
	public void backupPosition()
	{
		mBackuped = false;
		if ( mReflowView != null )
		{
			mBackuped = true;
			// The render result is cast to EPUBRenderResult so restorePosition can read its
			// chapter and page numbers.
			mOldResult = (EPUBRenderResult)mReflowView.getRenderResult();
		}
	}
	
	public void restorePosition()
	{
		if ( mBackuped && mReflowView != null )
		{
			// The stored page number is passed as a string tag, so page 7 becomes "7".
			mPageDatas.gotoChapterTag(mOldResult.mCurChapterNo, Integer.toString(mOldResult.mCurPageNo));
		}
		else
			ReaderLog.p(TAG, "not ready to restore !");
	}
	
	
	public void setmOldResult(EPUBRenderResult mOldResult) {
		this.mOldResult = mOldResult;
	}

	public EPUBRenderResult getmOldResult() {
		return mOldResult;
	}
	
	
	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}
	
	public void highlight( int chapterNo, int pageNo, CommonSearchResult searchResult )
	{
		// The list is cleared before the empty check, so an empty search result still removes the
		// previous highlight from the next draw.
		if ( mRects == null )
			mRects = new ArrayList<Rect>();
		else
			mRects.clear();
		if ( searchResult.rects.isEmpty() || mReflowView == null )
		{
			ReaderLog.e( TAG, "null or empty rects, or view not set!" );
			return;
		}
		
		//Step 0: test if same chapter
		int dch = chapterNo - mCurChapterNo;
		
		//Step 1: set box
		mCurChapterNo = chapterNo;
		mCurPageNo = pageNo;

		mReflowView.setCurChapterNo(mCurChapterNo);
		mReflowView.setCurPageNo(mCurPageNo);
		mReflowView.setParseOption(1);
		
		//Step 2: transform rects
		ArrayList<CommonRect> clonedRectsReflowed = copyListDeeply(searchResult.rects);
		for(CommonRect e : clonedRectsReflowed)
		{
			Rect rc = mReflowView.logicToClient(e);
			mRects.add(rc);
		}
		
		//Step 3: parse and rerender if necessary
		mPageDatas.clearTasks();
		// Same chapter: a refresh repaints with the new rects. Otherwise, for example from chapter
		// 2 to chapter 5 (dch 3), the page data jumps to chapter 5 at the hit's page.
		if(dch == 0)
		{
			mPageDatas.refreshPages();
		}
		
		//Step 4: goto curPage
		if( dch != 0)
			mPageDatas.gotoChapterPage(chapterNo, mCurPageNo);
	}
	
	public void gotoChapterPage(EPUBRenderResult old)
	{
		// A missing result, or a chapter or page number of 0 or below, makes the call do nothing.
		if( old == null || old.mCurChapterNo <=0 || old.mCurPageNo <=0)
			return;
		mPageDatas.gotoChapterPage(old.mCurChapterNo, old.mCurPageNo);
	}
	
	/**
	 * @param list list of rects to copy
	 * @return array list holding a new copy of every rect.
	 */
	private ArrayList<CommonRect> copyListDeeply( ArrayList<CommonRect> list )
	{
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		for(CommonRect e : list)
		{
			CommonRect rect = new CommonRect(e);
			ret.add(rect);
		}
		return ret;
	}
	
	public void removeSpots()
	{
		// The drawer stays registered, so a later highlight call can paint again without
		// re-registering.
		if ( mRects != null )
			mRects.clear();
		if(mReflowView != null)
			mPageDatas.refreshPages();
	}
	
	/**
	 * cancel highlighting and refresh the pages.
	 * 
	 * @param returnToOldPos not used
	 */
	public void cancelHighlight(boolean returnToOldPos)
	{
		if ( mReflowView == null )
			warningOfNullPointer();
		else
		{
			// Once unregistered, the view no longer calls draw; mRects keeps its contents.
			mReflowView.setExtraDrawer( null );
			mPageDatas.refreshPages();
		}
	}
	
	private void warningOfNullPointer()
	{
		ReaderLog.e( TAG, "Null Pointer !!!" );
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		// Each rectangle is filled with the default selected-text colour, in client coordinates.
		if(mRects != null && !mRects.isEmpty())
		{
			Paint paint = new Paint();
			paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
			for(Rect e : mRects)
			{
				canvas.drawRect(e, paint);
			}
		}
	}
}
