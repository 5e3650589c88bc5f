/*
 * Tracks the one-based page currently shown by a FixedflowRender and manages the reading data
 * (highlights, underlines, delete lines and notes) on that page. Taps are tested against the
 * stored data that DataAccessor returns for that page. The current text selection is turned into
 * new reading data objects, and the stored data is drawn through one UI helper per kind. Ranges
 * that span several pages are clipped to the part on the current page. A successful initialize
 * call must come first, because it sets mCurPageNo and creates the text selector that later calls
 * use.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.ui.DeletelineUI;
import com.galvovex.apabikit.readingdata.ui.HighlightUI;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.readingdata.ui.UnderlineUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reading data (highlights, underlines, delete lines and notes) UI manager for fixed-layout pages.
 */
public class PDFReadingDataUIMgr extends ReadingDataUIMgr{
	private static final String tag = "ReadingDataUIMgr4Fixedflow";
    
    /**
     * Stays null until the first successful initialize, which creates it once and afterwards only
     * re-points it at the new page; getPosOfSelected dereferences it, so the turnSelectedTo*
     * methods need initialize first.
     */
    private PDFTextSelector mTextSelector = null;
    /**
     * Created lazily by getNotesUIMgr and reused for the life of this manager.
     */
    private PDFNotesUIMgr mNotesUIMgr = null;
    
    /**当前页面读取到是页码，为一 based*/
    private int mCurPageNo = -1;
	
	/**
	 * Supplies the current page, document wrapper, scale and corner points; most methods
	 * dereference it without a null check, and isReady reports whether it is set.
	 */
	private FixedflowRender mFixedflowRender = null;
	
	/**
	 * The three drawers are reused for every frame; drawReadingDatas gives them fresh lists each
	 * time, and clearHeldData empties them when the page changes.
	 */
	private HighlightUI mHighlightUI = new HighlightUI();
	private UnderlineUI mUnderlineUI = new UnderlineUI();
	private DeletelineUI mDeletelineUI = new DeletelineUI();
	
	/**
	 * A null render leaves the field null until initialize supplies one.
	 */
	public PDFReadingDataUIMgr(Context cxt, FixedflowRender render){
		super(cxt);
		if (render != null){
			mFixedflowRender = render;
		}
	}
	public boolean initialize(FixedflowRender render) {
		return initialize(render, null);
	}
	
	/**
	 * The magnifiable view is handed on to SelectionUI as it stands and may be null; the whole
	 * body runs under RENDER_LOCK so the render's page and document cannot change midway.
	 */
	public boolean initialize(FixedflowRender render, Magnifiable magnifiablView) {
		
		boolean active = false;
		synchronized (FixedTypePageView4Animation.RENDER_LOCK){
			
			if (render != null){
				mFixedflowRender = render;
				int curPage = render.getCurPageNo();
				// Page numbers are one-based. Zero or below means no page is ready, and a render
				// without a CEBX document (a PDF page view has none) has no text to select: state
				// is left unchanged and false is returned.
				if (curPage > 0 && render.getDocWrapper() != null){
					// On a page change, the old selection and the cached lists are dropped before
					// mCurPageNo is updated; re-initializing on the same page keeps the selection.
					if (mCurPageNo != curPage){
						//keep the original highlights in mHightlights. clear the original selected text for new page.
						clearSelected();
						
						clearHeldData();
					}
					
					mCurPageNo = curPage;
					CEBXDocWrapper docWrapper = render.getDocWrapper();
					CEBXPageWrapper curPageObj = docWrapper.GetPage(curPage);
					
					if (mSelectionUI == null){
						mSelectionUI = new SelectionUI();
					}
					if (mTextSelector == null){
						mTextSelector = new PDFTextSelector(curPageObj);
					}
					// Needed even right after construction, because a selector reused from an
					// earlier page still points at that page's wrapper.
					mTextSelector.setPageWrapper(curPageObj);
					mSelectionUI.initialize(mTextSelector, magnifiablView);
					active = true;
				}
			}

		}//end sync
		return active;
	}
	
	/**
	 * Converts the client point to page logic coordinates, then returns the first highlight in
	 * DataAccessor's list whose rects on this page contain it, so list order decides between
	 * overlapping highlights; null means no data, no conversion or no hit.
	 */
	public Highlight hitHighlight(int xInBoundView, int yInBoundView, PageView coordCvtr) {
		ArrayList<Highlight> highlights = DataAccessor.getInstance()
				.getHighlights(mCurPageNo, true);
	    if (highlights == null) {
	        return null;
	    }
	    
	    FloatPoint ptInPage = coordCvtr.clientToLogic(new Point(xInBoundView, yInBoundView));
	    if (ptInPage == null){
	    	ReaderLog.e(tag, "should not be null");
	    	return null;
	    }
	    
	    FixedCalculator calc = new FixedCalculator(getDoc().GetPage(mCurPageNo));
	    
        for (Highlight hl : highlights) {
            if (hitRange(calc, hl.getStartRefPos(), hl.getEndRefPos(), ptInPage)) {
                return hl;
            }
        }

        return null;
	}
	
	/**
	 * Same lookup as hitHighlight, applied to the underlines of the current page.
	 */
	public UnderLine hitUnderline(int xInBoundView, int yInBoundView, PageView coordCvtr) {
		ArrayList<UnderLine> underlines = DataAccessor.getInstance()
				.getUnderlines(mCurPageNo, true);
	    if (underlines == null) {
	        return null;
	    }
	    
	    FloatPoint ptInPage = coordCvtr.clientToLogic(new Point(xInBoundView, yInBoundView));
	    if (ptInPage == null){
	    	ReaderLog.e(tag, "should not be null");
	    	return null;
	    }
	    
	    FixedCalculator calc = new FixedCalculator(getDoc().GetPage(mCurPageNo));
	    
        for (UnderLine ul : underlines) {
            if (hitRange(calc, ul.getStartRefPos(), ul.getEndRefPos(), ptInPage)) {
                return ul;
            }
        }

        return null;
	}
	
	/**
	 * Same lookup as hitHighlight, applied to the delete lines of the current page.
	 */
	public DeleteLine hitDeleteline(int xInBoundView, int yInBoundView, PageView coordCvtr) {
		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance()
				.getDeletelines(mCurPageNo, true);
	    if (deletelines == null) {
	        return null;
	    }
	    
	    FloatPoint ptInPage = coordCvtr.clientToLogic(new Point(xInBoundView, yInBoundView));
	    if (ptInPage == null){
	    	ReaderLog.e(tag, "should not be null");
	    	return null;
	    }
	    
	    FixedCalculator calc = new FixedCalculator(getDoc().GetPage(mCurPageNo));
	    
        for (DeleteLine dl : deletelines) {
            if (hitRange(calc, dl.getStartRefPos(), dl.getEndRefPos(), ptInPage)) {
                return dl;
            }
        }

        return null;
	}
	
	@Override
	public Object hitReadingDataObject(int xInBoundView, int yInBoundView, PageView coordCvtr) {
		synchronized (FixedTypePageView4Animation.RENDER_LOCK){
			BaseData readingDataObj = hitDeleteline(xInBoundView, 
					yInBoundView, coordCvtr);
			
			if (readingDataObj == null){
				readingDataObj = hitUnderline(xInBoundView, 
						yInBoundView, coordCvtr);
				
				if (readingDataObj == null){
					readingDataObj = hitHighlight(xInBoundView, 
							yInBoundView, coordCvtr);
					
					if (readingDataObj == null){
						readingDataObj = null;
					}
				}
				
			}
			
			return readingDataObj;
		}
	}
	
	@Override
	public PDFTextSelector getTextSelector(){
		return mTextSelector;
	}
	
	/**
	 * The note icon resource is bound only once, when the manager is first created.
	 */
	@Override
	public PDFNotesUIMgr getNotesUIMgr() {
		if (mNotesUIMgr != null){
			return mNotesUIMgr;
		}
		
		mNotesUIMgr = new PDFNotesUIMgr(mFixedflowRender);
		mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
		
		return mNotesUIMgr;
	}
	
	/**
	 * If docWrapper is null, the structure doc of the current document is used.
	 * **/
	@Override
	public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper){
		if (docWrapper == null){
			if (getDoc() == null){
				return null;
			}
			else{
				docWrapper = getDoc();//as a top business object
			}
		}
		
		return turnSelectedToHighlight(docWrapper.GetStructureDoc());
	}
	
	@Override
	public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper){
		if (docWrapper == null){
			if (getDoc() == null){
				return null;
			}
			else{
				docWrapper = getDoc();//as a top business object
			}
		}
		
		return turnSelectedToDeleteline(docWrapper.GetStructureDoc());
	}
	
	@Override
	public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper){
		if (docWrapper == null){
			if (getDoc() == null){
				return null;
			}
			else{
				docWrapper = getDoc();//as a top business object
			}
		}
		
		return turnSelectedToUnderline(docWrapper.GetStructureDoc());
	}
	
	@Override
	public boolean fillNotePos(CEBXDocWrapper docWrapper, Note note) {
		return getNotesUIMgr().fillNotePos(getTextSelector(), note, null);
	}
	
	/**
	 * Because this will be used at embedded-interface, the doc should be a CEBXStructureDocWrapper.
	 * if null is passed in, only the fixed part of the positions is filled.
	 * **/
	public Highlight turnSelectedToHighlight(CEBXStructureDocWrapper doc){
		Highlight highlight = ReadingDataObjectCreator.getInstance().createHighlight(true);
		if (getPosOfSelected(doc, highlight.getStartRefPos(), highlight.getEndRefPos())){
			clearSelected();
			return highlight;
		}
		else{
			return null;
		}
	}
	
	public UnderLine turnSelectedToUnderline(CEBXStructureDocWrapper doc){
		UnderLine ul = ReadingDataObjectCreator.getInstance().createUnderline(true);
		if (getPosOfSelected(doc, ul.getStartRefPos(), ul.getEndRefPos())){
			clearSelected();
			return ul;
		}
		else{
			return null;
		}
	}
	
	public DeleteLine turnSelectedToDeleteline(CEBXStructureDocWrapper doc){
		DeleteLine dl = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		if (getPosOfSelected(doc, dl.getStartRefPos(), dl.getEndRefPos())){
			clearSelected();
			return dl;
		}
		else{
			return null;
		}
	}
	
	/**
	 * Writes into the caller's start and end objects; the result is false when nothing is selected
	 * or the selector cannot give either end for mCurPageNo. The && means the end is never set if
	 * the start fails.
	 */
	private boolean getPosOfSelected(CEBXStructureDocWrapper doc, RefPos start, RefPos end){
		boolean succeed = false;
		
		if (mTextSelector.haveSelected()){
			RefPos startRefPos = new RefPos();
			CxGRefElemPos startGRefElemPos = new CxGRefElemPos();
			if (mTextSelector.getStartRefPos(mCurPageNo, startRefPos, startGRefElemPos)){
				RefPos endRefPos = new RefPos();
				CxGRefElemPos endGRefElemPos = new CxGRefElemPos();
				if (mTextSelector.getEndRefPos(mCurPageNo, endRefPos, endGRefElemPos)){
					if (doc == null){
						start.setRefPosFixedPart(startRefPos.objectId, mCurPageNo, startRefPos.objectElemIndex);
						end.setRefPosFixedPart(endRefPos.objectId, mCurPageNo, endRefPos.objectElemIndex);
						succeed = true;
					}
					else{
						succeed = setStartRefPos(doc, start, startRefPos, startGRefElemPos)
								&& setEndRefPos(doc, end, endRefPos, endGRefElemPos);
					}
				}
			}
		}
		
		return succeed;
	}
	
	/**
	 * When the exact reference cannot be resolved, the render's right-bottom point is converted
	 * with fillReflowPos instead; the result is false only if both ways fail.
	 */
	private boolean setEndRefPos(CEBXStructureDocWrapper doc, RefPos end, RefPos endRefPos, CxGRefElemPos endGRefElemPos){
		boolean succeed = false;
		
		//set the end pos of the reading data, falling back to the right-bottom point of the render
		if (end.setRefPos(endRefPos.objectId, mCurPageNo, endRefPos.objectElemIndex, endGRefElemPos, doc)){
			succeed = true;
		}
		else{
			FloatPoint endPos = new FloatPoint();
			if (mFixedflowRender.getRightBottomPoint(endPos)){
				succeed = end.fillReflowPos(endPos.x, endPos.y, doc);
			}
		}
		
		return succeed;
	}
	
	/**
	 * Mirror of setEndRefPos, using the render's left-top point as the fallback.
	 */
	private boolean setStartRefPos(CEBXStructureDocWrapper doc, RefPos start, RefPos startRefPos, CxGRefElemPos startGRefElemPos){
		boolean succeed = false;
		
		//set the start pos of the reading data, falling back to the left-top point of the render
		if (start.setRefPos(startRefPos.objectId, mCurPageNo, startRefPos.objectElemIndex, startGRefElemPos, doc)){
			succeed = true;
		}
		else{
			FloatPoint startPos = new FloatPoint();
			if (mFixedflowRender.getLeftTopPoint(startPos)){
				succeed = start.fillReflowPos(startPos.x, startPos.y, doc);
			}
		}
		
		return succeed;
	}
	
	/**
	 * Check whether ptInPage is within the rects of the range from start to end or not.
	 * 超出此页的对象，都视为未命中。
	 * **/
	private boolean hitRange(FixedCalculator calc, RefPos start, RefPos end, FloatPoint ptInPage){
		boolean result = true;
		
		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
		
		if (rects == null || rects.isEmpty()){
			result = false;
		}
		else{
			for (CommonRect r : rects){
				
				if (r.contains(ptInPage.x, ptInPage.y)){
					return true;
				}
			}
			
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Example with start on page 3 and end on page 5: on page 4 every text rect of the page is
	 * returned, on page 3 the rects run from start to the page's tail, on page 5 from the page's
	 * first object to end, and on page 2 the result is null. A start page after the end page is
	 * also null.
	 */
	public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(RefPos start, RefPos end, boolean forRect){
		synchronized (FixedTypePageView4Animation.RENDER_LOCK){
				
			if (start.pageNum > end.pageNum){
				return null;
			}
				
				//Attention: current page no is one based. current at local graphic ref object, the pageno is also one based.
				//so, the current page no can be compared with local ref pos derectly.
				int curPageNO = mFixedflowRender.getCurPageNo();
			
				// Only a range that lies wholly on the current page gets exact rects from start to
				// end.
				if (curPageNO == start.pageNum && start.pageNum == end.pageNum){
					return getSurroundedRects(start, end, forRect);	//can return intermediate calc results.
				}
			
				CEBXPageWrapper curPageObj = getDoc().GetPage(curPageNO);

				if (start.pageNum == curPageNO){
					return  getRectsOnPageLatterPart(start, curPageNO, curPageObj);	//裁剪后面的
				}
				else if (end.pageNum == curPageNO){
					return getRectsOnPageFormerPart(end, curPageNO, curPageObj);	//裁剪前面的
				}
				else if (start.pageNum < curPageNO && curPageNO < end.pageNum){
					return getTextRectsOfWholePage(curPageObj);
				}
			
		}//end sync
				
		return null;
	}
	
	/**
	 * getSurroundedInfo fills rects as a side effect; its null return means failure and makes the
	 * whole result null. The calculator is built from mCurPageNo, not from the render's page.
	 */
	public ArrayList<CommonRect> getSurroundedRects(RefPos start, RefPos end, boolean forRect){
		synchronized (FixedTypePageView4Animation.RENDER_LOCK){
			ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
			FixedCalculator calc = new FixedCalculator(this.getDoc().GetPage(mCurPageNo));
			if (calc.getSurroundedInfo(start, end, rects, forRect) == null){
				rects = null;
			}
			
			return rects;
		}
	}
	
	@Override
	public ArrayList<CommonRect> getRects(Highlight hl, boolean forRect){
		return getSurroundedRects_correctIfBeyondPage(hl.getStartRefPos(), hl.getEndRefPos(), forRect);
	}
	
	@Override
	public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine underLineOrDeleteLine, boolean forRect){
		return getSurroundedRects_correctIfBeyondPage(underLineOrDeleteLine.getStartRefPos(),
				underLineOrDeleteLine.getEndRefPos(), forRect);
	}
	@Override
	protected void drawReadingDatas(Canvas cv, PageView coordCvtr) {
		if (getDoc() == null || mCurPageNo <= 0){
			return;
		}
		// A mismatch is only logged; drawing goes on with mCurPageNo.
		if(mCurPageNo != mFixedflowRender.getCurPageNo()){
			//this is a bug
			ReaderLog.e(tag, "Bug Trace error page"+String.valueOf(mCurPageNo)+","+
					String.valueOf(mFixedflowRender.getCurPageNo()));
		}
		ArrayList<Highlight> surroundedHighlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
		mHighlightUI.setHighlights(surroundedHighlights);
		// Each drawer calls back into this manager to get rects, so clipping to the page also
		// applies when drawing.
		mHighlightUI.setReadingDataRectsGetter(this);
		mHighlightUI.draw(cv, coordCvtr);
		
		ArrayList<UnderLine> surroundedUnderlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
		mUnderlineUI.setUnderlines(surroundedUnderlines);
		mUnderlineUI.setReadingDataRectsGetter(this);
		mUnderlineUI.draw(cv, coordCvtr);
		
		ArrayList<DeleteLine> surroundedDeletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
		mDeletelineUI.setDeletelines(surroundedDeletelines);
		mDeletelineUI.setReadingDataRectsGetter(this);
		mDeletelineUI.draw(cv, coordCvtr);
		
		//笔记最后画
		getNotesUIMgr().draw(cv, coordCvtr);
	}
	
	@Override
	public Rect getReadingDataBounds(Object readingDataObj, PageView coordCvtr){
		Rect boundsInClientCoord = null;
		
		if (mFixedflowRender == null){
			return boundsInClientCoord;
		}
		
		RefPos start = null;
		RefPos end = null;
		
		if (readingDataObj instanceof DeleteLine){
			DeleteLine dl = (DeleteLine)readingDataObj;
			start = dl.getStartRefPos();
			end = dl.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine){
			UnderLine ul = (UnderLine)readingDataObj;
			start = ul.getStartRefPos();
			end = ul.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight){
			Highlight hl = (Highlight)readingDataObj;
			start = hl.getStartRefPos();
			end = hl.getEndRefPos();
		}
		else{
			return null;
		}
		
		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
		CommonRect boundsInPage = getBoundingRect(rects);
		if (boundsInPage != null){
			boundsInClientCoord = coordCvtr.logicToClient(boundsInPage);
		}
		
		return boundsInClientCoord;
	}

	@Override
	public String getReadingDataText(Object readingDataObj) {
		String selText = null;

		if (mFixedflowRender == null){
			return selText;
		}

		RefPos start = null;
		RefPos end = null;

		if (readingDataObj instanceof DeleteLine) {
			DeleteLine dl = (DeleteLine) readingDataObj;
			start = dl.getStartRefPos();
			end = dl.getEndRefPos();
		} else if (readingDataObj instanceof UnderLine) {
			UnderLine ul = (UnderLine) readingDataObj;
			start = ul.getStartRefPos();
			end = ul.getEndRefPos();
		} else if (readingDataObj instanceof Highlight) {
			Highlight hl = (Highlight) readingDataObj;
			start = hl.getStartRefPos();
			end = hl.getEndRefPos();
		} else {
			return null;
		}

		if (start == null || end == null){
			return selText;
		}
		
		FixedCalculator calc = createFixedCalculator(mFixedflowRender.getCurPageNo());
		selText = calc.getSurroundedInfo(start, end, null, true);

		return selText;
	}

	@Override
	protected boolean isLayoutChanged() {
		if (mFixedflowRender.getCurPageNo() == mCurPageNo){
			return false;
		}
		else{
			return true;
		}
	}
	@Override
	public boolean intersects(RefPos start, RefPos end) {
		int curPage = mFixedflowRender.getCurPageNo();
		
		if (start.pageNum <= curPage && curPage <= end.pageNum){
			return true;
		}
		else{
			return false;
		}
	}

	@Override
	protected void setDataChanged(int tag, Object objectChanged) {

		
	}

	@Override
	protected void clearHeldData() {

		mHighlightUI.setHighlights(null);
		mUnderlineUI.setUnderlines(null);
		mDeletelineUI.setDeletelines(null);

	}

	@Override
	public boolean isReady() {
		return mFixedflowRender != null;
	}

	@Override
	public void onLayoutChanged() {
		final int curPageno_1Based = mFixedflowRender.getCurPageNo();
		
		if (curPageno_1Based != mCurPageNo){
			mCurPageNo = curPageno_1Based;
			
			clearHeldData();
			clearSelected();
		}
	}

	@Override
	public float getScale() {
		return mFixedflowRender == null? 0 : mFixedflowRender.getCurScale();
	}
	
	/**
	 * Needs mFixedflowRender to be non-null; a null render makes this throw.
	 */
	private CEBXDocWrapper getDoc(){
		return mFixedflowRender.getDocWrapper();
	}
	
	/**
	 * Looks up the page wrapper under RENDER_LOCK so the document cannot change while the
	 * calculator is built.
	 */
	private FixedCalculator createFixedCalculator(int curPageNo){
		FixedCalculator result = null;
		
		synchronized (FixedTypePageView4Animation.RENDER_LOCK){
			result = new FixedCalculator(this.getDoc().GetPage(curPageNo));
		}
		
		return result;
	}

	/**
	 * The rects are those of all text on the page; the result is null when the calculator reports
	 * failure.
	 */
	private ArrayList<CommonRect> getTextRectsOfWholePage(CEBXPageWrapper curPageObj){
		FixedCalculator calc = new FixedCalculator(curPageObj);
		ArrayList<CommonRect> result = new ArrayList<CommonRect>();
		
		if (calc.getTextRectsOfAllPage(result) == null){
			result = null;
		}
		
		return result;
	}
	
	/**
		A B C D  => start middlePos end    ,whichever of start or end  round.
		this is the case middlepos is end.
		@param middlePos -- is the end pos of the result
	**/
	private ArrayList<CommonRect> getRectsOnPageFormerPart(RefPos middlePos, int curPageNO, CEBXPageWrapper curPageObj){
		ArrayList<CommonRect> result = null;
		
		FixedCalculator calc = new FixedCalculator(curPageObj);
		FloatPoint middlePt = new FloatPoint();
		if (calc.getPosByGRefInfo(middlePos, middlePt)){
			FloatPoint pagePt = new FloatPoint();
			if (FixedCalculator.getStartObjPosOnPage(getDoc(), curPageNO, pagePt)){
				result = calc.getSurroundedRects(pagePt, middlePt);
			}
		}
		
		return result;
	}
	
	/**
		A B C D  => start middlePos end    ,whichever of start or end  round.
		this is the case middlepos is start.
		@param middlePos -- is the start pos of the result
	**/
	private ArrayList<CommonRect> getRectsOnPageLatterPart(RefPos middlePos, int curPageNO, CEBXPageWrapper curPageObj){
		ArrayList<CommonRect> result = null;
		
		FixedCalculator calc = new FixedCalculator(curPageObj);
		FloatPoint middlePt = new FloatPoint();
		if (calc.getPosByGRefInfo(middlePos, middlePt)){
			FloatPoint pagePt = new FloatPoint();
			if (FixedCalculator.getTailObjPosOnPage(getDoc(), curPageNO, pagePt)){
				result = calc.getSurroundedRects(middlePt, pagePt);
			}
		}
		
		return result;
	}

	@Override
	public String getReadingDataText(Object readingDataObj, int pageNo, CEBXPageWrapper pageWrapper) {
		return null;
	}


}
