/*
 * Highlights search hits on a TXT page view by painting filled rectangles in draw. highlight first
 * moves the view to the first hit, by page number when page division succeeded and by raw position
 * otherwise. It then blocks on myLock until pageDrawn becomes true. Only after that does it read
 * the page wrapper's range and turn each hit on that page into margin-shifted rectangles stored in
 * mSpots. initialize records the view's start offset and scale so that restorePosition can later
 * return there, and cancelHighlight nulls mSpots and detaches the drawer.
 */
package com.galvovex.apabikit.view.txt;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtContentSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.commondef.CommonBox;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class TXTViewSearchHighlighter implements ViewExtraDrawer {
	
	static final String tag = "TXTViewSearchHighlighter";
	/**
	 * Monitor shared by every instance: highlight waits on it until pageDrawn is true, so whoever
	 * sets the flag must notify on this same object or the wait never ends.
	 */
	public static Object myLock = new Object();
	// Set, under myLock, when a page has been drawn, so a draw that ends before the wait is not lost.
	public static boolean pageDrawn;
	
	// view and page datas;
	private TXTPageViewParent mTxtPageView = null;
	
	private PageDatasDeal  mPageDatas = null;
	
	/**
	 * One inner list per hit on the current page, holding the view-space rectangles it covers; a
	 * hit may yield more than one rectangle, and cancelHighlight sets the whole list to null.
	 */
	private ArrayList<ArrayList<Rect>> mSpots = new ArrayList<ArrayList<Rect>>();
	
	// keep to restore the origin
	private long mStartOffset = 0;
	private float mFontSize = (float) 12.0;
	
	/**
	 * True only after initialize found a view; restorePosition just logs without it, and
	 * onConfigChanged clears it when handed no view.
	 */
	private boolean mBackuped = false;
	
	private String mFilePath = null;
	
	/* remember this for faster computing */
	private TXTFileReader mAssistReader = null;
	private TXTFileReader mFileReaderNew = null;
	/**
	 * Reusable read buffer filled by prepareBytes; it is only grown, so it can be longer than
	 * mValidBytes, the count actually read.
	 */
	private byte[]        mBytes = null;
	private int         mValidBytes = 0;

	public TXTDocWrapper mDocWrapper = null;
	
	public TXTViewSearchHighlighter(PageDatasDeal datas,
			TXTPageViewParent txtPageView, TXTDocWrapper docWrapper) {
		mPageDatas   = datas;
		mTxtPageView = txtPageView;
		mDocWrapper = docWrapper;
	}
	
	
	public TXTViewSearchHighlighter(TXTPageViewParent txtPageView){
		mTxtPageView = txtPageView;
	}
	public void setFilePath(String filepath){
		mFilePath = filepath;
	}
	
	/* backup origin position and other arguments */
	public boolean initialize(){
		// With no view this returns false and clears mBackuped, so a later restorePosition only
		// logs a warning.
		boolean success = false;
		
		if(mTxtPageView == null ){
			success = false;
		} 
		else{
			mStartOffset = mTxtPageView.getStartOffset();
			mFontSize    = mTxtPageView.getScale();
			success = true;
		}
		
		mBackuped = success;
		
		return success;
	}
	
	
	public void restorePosition(){
		if(mBackuped && mTxtPageView!=null){
			// Goes back to the offset saved by initialize or setmStartOffset, turning it into a
			// page number only when page division succeeded.
			if(TXTReadingViewHandler.isDivideSuccess){
				int pageNum = mDocWrapper.getPageNumByPos(mStartOffset);
				mPageDatas.gotoPageTxt(pageNum);
				
			}else{
				mPageDatas.gotoPosition(mStartOffset);
			}
		}else{
			Log.w(tag,"not ready to restore!");
		}
	}


	public long getmStartOffset() {
		return mStartOffset;
	}


	public void setmStartOffset(long mStartOffset) {
		this.mStartOffset = mStartOffset;
	}


	public void setmBackuped(boolean mBackuped) {
		this.mBackuped = mBackuped;
	}


	public long prepareHighlightDataAndGetPageEnd( long startOffset ){
		final long pageEnd = 0;
		
		synchronized(TXTPageViewParent.TXT_REDER_LOCK){
			return pageEnd;
		}
	}
	
	
	public void highlight(List<TPKSearchResult> resultList, TXTPageWrapper mPageWrapper, String key) {
		// An empty list returns here before anything is cleared, so the previous spots stay drawn.
		if(resultList.isEmpty())
			return;
		
		if(!checkReady()){
			Log.e(tag,"data not ready");
			return;
		}
		
		if(resultList!=null && resultList.size()>0){

			ReaderLog.i("TXTViewSearchHighlighter","resultList.get(0).offset"+resultList.get(0).textPos);
			// Cleared under TXT_REDER_LOCK: a page being drawn now is the page before the jump, and
			// it has set the flag before this lock is had.
			synchronized (TXTPageViewParent.TXT_REDER_LOCK) {
				synchronized (myLock) {
					pageDrawn = false;
				}
			}
			if(TXTReadingViewHandler.isDivideSuccess){
				int pageNum = mDocWrapper.getPageNumByPos(resultList.get(0).textPos);				
				mPageDatas.gotoPageTxt(pageNum);
				
			}else{
				mPageDatas.gotoPosition(resultList.get(0).textPos);
			}
			// wait until the target page has been laid out
			synchronized (myLock) {
				try {
					// Looping on the flag instead of waiting once covers spurious wakeups and a
					// notify that came before this wait; if interrupted, the trace is printed and
					// rectangles are collected anyway.
					while (!pageDrawn) {
						myLock.wait();
					}

				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}			
		}else{
			ReaderLog.e("serch", "Have no serach result!");
			return;
		}
		
		// Cleared after the wait so the spots are rebuilt for the page just drawn, using the
		// wrapper's range read below.
		mSpots.clear();
		
		long pagestartpos =  mPageWrapper.nativeGetStartPos();
		// The end bound is exclusive. For example, start 1000 and size 500 give 1500, so a hit at
		// exactly 1500 belongs to the next page and ends the loop.
		long pageendpos = pagestartpos + mPageWrapper.nativeGetDataSize();
		// Hits before the page start are skipped, and the first hit at or past the end returns at
		// once, so later hits are never looked at and the list is treated as ordered by position.
		for(TPKSearchResult res:resultList){
			if( res.textPos < pagestartpos) {
				continue;
			}else if ( res.textPos >= pageendpos) {
				return;
			}else{
				
				TPKTextRect textRect = new TPKTextRect();
				// The end passed is the position of the key's last character: a 3-character key at
				// 1200 asks for 1200 to 1202. Box edges are then truncated to int and shifted by
				// the view margins.
				mPageWrapper.nativeGetTextRects(res.textPos, res.textPos + key.length() - 1, textRect);
				
				ArrayList<Rect> resultRect = new ArrayList<Rect>();

				for(CommonBox box:textRect.rects){
					Rect rect = new Rect();
					rect.top    = (int) box.top;
					rect.bottom = (int) box.bottom;
					rect.left   = (int) box.left;
					rect.right  = (int) box.right;
					
					resultRect.add(rect);
				}
				moveRects(resultRect);
				
				mSpots.add(resultRect);
			}
		}
		
	}
	
	// Shift the rectangles by the page view's margins
	private void moveRects(List<Rect> rects){
		// Each Rect is changed in place, so the caller's list ends up holding the shifted values.
		Enumeration<Rect> allRects = (Enumeration<Rect>) Collections.enumeration(rects);
		 
		while(allRects.hasMoreElements()){
			Rect rect = allRects.nextElement();
			 
			addMargins( rect);
		}
	}
	
	private void addMargins( Rect rect){
		// Both edges move by the same margin, which keeps the size: with a left margin of 20, left
		// 5 and right 40 become 25 and 60.
		rect.left += mTxtPageView.getLeftMargin();
		rect.right += mTxtPageView.getLeftMargin();
		
		rect.top += mTxtPageView.getTopMargin();
		rect.bottom += mTxtPageView.getTopMargin();
	}
	
	boolean checkReady(){
		return true; 
	}
	
	/* 
	 * Given a list of TxtSearchResult and the length of search key, translate the byte pos of file to
	 * character pos.
	 */
	private ArrayList<KeyRange> fromBytePosToCharPos(
			List<TxtContentSearcher.TxtSearchResult> byteOffsets, int keyLengthInChars) {
		// Ranges are relative to the first hit: the first starts at 0, and each later start adds
		// the character count of the bytes between consecutive hits. For offsets 100 and 130 with
		// a 4-character key, if those 30 bytes count as 10 characters, the ranges are 0..4 and
		// 10..14.
		ArrayList<KeyRange> ret = new ArrayList<KeyRange>();
		
		int accChars = 0;
						 
		KeyRange range0 =  new KeyRange();
		range0.start = 0;
		range0.end = range0.start + keyLengthInChars;
		ret.add( range0);
		 
		// byteOffsets must be non-empty, and mBytes must hold the file bytes starting at the first
		// offset, because from and to index it relative to that offset.
		long startOffset = byteOffsets.get(0).offset;
		
		for(int i = 1, n = byteOffsets.size(); i<n; i++){
			
			int from  = (int) (byteOffsets.get(i-1).offset - startOffset);
			int to    = (int)(byteOffsets.get(i).offset    - startOffset);
			int chars = mAssistReader.computeLenOfBytes(mBytes, from, to);
			
			accChars += chars;
			
			KeyRange range = new KeyRange();
			range.start = accChars;
			range.end = range.start +keyLengthInChars;
			ret.add(range);
		}
		
		return ret;
	}
	
	/* read the bytes of the given range of the txt file into a reusable buffer */
	private boolean prepareBytes(long queryBytes, long valideLen){
		boolean   ret = false;
		
		// Reads from queryBytes up to valideLen, so 1000 and 1500 read 500 bytes; an empty or
		// reversed range returns false without touching the buffer.
		if(valideLen >  queryBytes){
			if(mBytes == null || mBytes.length < valideLen - queryBytes){
				mBytes = new byte[(int)(valideLen - queryBytes)];
			}
			
			mValidBytes = mFileReaderNew.getBytes(mBytes, queryBytes , (int)(valideLen - queryBytes));
			
			// Success means at least one byte was read; mValidBytes keeps the real count.
			ret = mValidBytes >= 1;
			
		}
		
		return ret;
	}
	
	public void removeSpots(){
		if(mSpots!=null)mSpots.clear();
		
	}
	
	/**
	 * Afterwards draw returns at once and removeSpots skips clearing, because both check mSpots
	 * for null.
	 */
	public void cancelHighlight() {
		// release source
		mSpots = null;
		
		// detach this drawer from the view
		if(mTxtPageView == null){
			Log.w(tag,"no view to cancel!");
		} else {
			mTxtPageView.setExtraDrawer(null);
		}
		
		
	}

	@Override
	public void draw(Canvas canvas) {
		if(mSpots == null){
			return;
		}
		
		// A single Paint in the selected-text color fills each rectangle of each hit.
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		
		// each spot
		for(int i = 0, n = mSpots.size(); i<n; i++){
			ArrayList<Rect> rects4OneResult = mSpots.get(i);
			 
			
			if(rects4OneResult == null){
				Log.w(tag,"no rects for result");
				continue;
			}
			
			// each rectangle 
			for( int j =0; j< rects4OneResult.size(); j++){
				Rect rect = rects4OneResult.get(j);
				canvas.drawRect(rect, paint);
			}
		}
		
		
	}
	

	public void close() {
		// Either reader may never have been set, so each is closed only if present.
		if(mAssistReader!=null)mAssistReader.closeFile();
		if(mFileReaderNew!=null)mFileReaderNew.closeFile();
	}
	
	public void setViewBox(int width, int height) {
		
	}


	/**
	 * Only the null check uses txtPageView; the scale is reread from the view given at
	 * construction, and datas and newSettings are not read.
	 */
	public boolean onConfigChanged(final PageDatasDeal datas,final TXTPageViewParent
			txtPageView,final String newSettings) {
		
			boolean success = false;
			if(txtPageView== null){
				success = false;
				mBackuped = false;
			} else {
				mFontSize    = mTxtPageView.getScale();
				success = true;
			}
			
			return success;
		
	}


	public void refreshPageView() {
		mPageDatas.refreshPages();
	}
}
