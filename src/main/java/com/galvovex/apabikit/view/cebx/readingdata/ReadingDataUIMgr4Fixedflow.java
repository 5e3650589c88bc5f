/*
 * Manages highlights, underlines, delete lines and notes for one fixed-layout page drawn by a
 * FixedflowRender. It hit-tests taps, draws the objects, turns the current text selection into new
 * objects and pulls out their text. initialize binds the manager to the render's current page and
 * prepares the selection tools. mCurPageNo caches that page; comparing it with the render's page
 * reveals a page change, which clears the selection and the held lists. Ranges that cross pages
 * are clipped to the part on the current page before rects are built. Most geometry and hit-test
 * entry points lock on FixedTypePageView4Animation.RENDER_LOCK.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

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
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReadingDataUIMgr4Fixedflow extends ReadingDataUIMgr {
    /**
     * Log tag passed to every ReaderLog call in this class.
     */
    private final static String tag = "ReadingDataUIMgr4Fixedflow";

	private TextSelectorForFixedflow mTextSelector = null;
	private NotesUIMgr4Fixedflow mNotesUIMgr = null;

	private CEBXStructureDocWrapper structureDocWrapper = null;
	/**
	 * Page this manager is bound to. It stays -1 until initialize or onLayoutChanged sets it.
	 * initialize and drawReadingDatas treat values below 1 as "not ready".
	 */
	private int mCurPageNo = -1;

	/**
	 * Supplies the doc wrapper, current page, scale and page corner points. Many methods use it
	 * without a null check, so callers should test isReady first.
	 */
	private FixedflowRender mFixedflowRender;
	
	/**
	 * The three drawing helpers are reused across draws; clearHeldData empties their lists when
	 * the page changes.
	 */
	private HighlightUI  mHighlightUI;
	private UnderlineUI  mUnderlineUI;
	private DeletelineUI mDeletelineUI;

	public ReadingDataUIMgr4Fixedflow(Context context, FixedflowRender fixedflowRender) {
		super(context);
		
		// A null render is allowed here; initialize can bind one later, and isReady reports false
		// until then.
		mFixedflowRender = null;
		
		mHighlightUI = new HighlightUI();
		mUnderlineUI = new UnderlineUI();
		mDeletelineUI = new DeletelineUI();

		if (fixedflowRender != null) {
			mFixedflowRender = fixedflowRender;
		}
	}

	public boolean initialize(FixedflowRender fixedflowRender) {
		return initialize(fixedflowRender, null);
	}
	/**
	 * Returns false when the render is null or its page is below 1. In the second case the render
	 * has already been stored. A page change is detected before mCurPageNo is overwritten, so old
	 * selection and lists are cleared first. The text selector is created once and then pointed at
	 * each new page.
	 */
	public boolean initialize(FixedflowRender fixedflowRender, Magnifiable mag) {
		boolean bInitialized = false;

		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
    		if (fixedflowRender == null)
    			return bInitialized;
    		else {
    			mFixedflowRender = fixedflowRender;
    		}

    		int curPageNo = fixedflowRender.getCurPageNo();
    		if (curPageNo < 1)
    			return bInitialized;
    		
    		if (mCurPageNo != curPageNo) {
    			clearSelected();
    			clearHeldData();
    		}
    		mCurPageNo = curPageNo;
    
    		CEBXDocWrapper docWrapper = fixedflowRender.getDocWrapper();
    		structureDocWrapper = docWrapper.GetStructureDoc();
    		CEBXPageWrapper pageWrapper = docWrapper.GetPage(curPageNo);

    		if (mSelectionUI == null)
    			mSelectionUI = new SelectionUI();
    		if (mTextSelector == null)
    			mTextSelector = new TextSelectorForFixedflow(pageWrapper);
    		// Needed for a selector reused from an earlier page, since the constructor call above
    		// runs only on first use.
    		mTextSelector.setPageWrapper(pageWrapper);
    		mSelectionUI.initialize(mTextSelector, mag);
    		
    		bInitialized = true;
        }

		return bInitialized;
	}

	/**
	 * Converts the tap from client to logical page coordinates and returns the first highlight on
	 * mCurPageNo whose on-page rects contain it. List order decides between overlapping
	 * highlights. Returns null when there is no list, no conversion or no hit.
	 */
	public Highlight hitHighlight(int x, int y, PageView pageView) {
		ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
		if (highlights == null)
			return null;
		
		FloatPoint pt = pageView.clientToLogic(new Point(x, y));
		if (pt == null) {
    		//should not be null
    		ReaderLog.e(tag, "should not be null");
    		return null;
		}

		FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for (Highlight hl : highlights)
			if (hitRange(calculator, hl.getStartRefPos(), hl.getEndRefPos(), pt))
				return hl;

		return null;
	}	
	/**
	 * Same hit test as hitHighlight, applied to the underlines of mCurPageNo.
	 */
	public UnderLine hitUnderline(int x, int y, PageView pageView) {
		ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
		if (underlines == null)
			return null;
		
		FloatPoint pt = pageView.clientToLogic(new Point(x, y));
		if (pt == null) {
    		//should not be null
    		ReaderLog.e(tag, "should not be null");
    		return null;
		}

		FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for (UnderLine ul : underlines)
			if (hitRange(calculator, ul.getStartRefPos(), ul.getEndRefPos(), pt))
				return ul;

		return null;
	}	
	/**
	 * Same hit test as hitHighlight, applied to the delete lines of mCurPageNo.
	 */
	public DeleteLine hitDeleteline(int x, int y, PageView pageView) {
		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
		if (deletelines == null)
			return null;
		
		FloatPoint pt = pageView.clientToLogic(new Point(x, y));
		if (pt == null) {
    		//should not be null
    		ReaderLog.e(tag, "should not be null");
    		return null;
		}

		FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for (DeleteLine dl : deletelines)
			if (hitRange(calculator, dl.getStartRefPos(), dl.getEndRefPos(), pt))
				return dl;

		return null;
	}	
	@Override
	public Object hitReadingDataObject(int x, int y, PageView pageView) {
        // Priority is delete line, then underline, then highlight. A point covered by both a
        // delete line and a highlight returns the delete line.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
    		BaseData readingDataObj = hitDeleteline(x, y, pageView);
    		if (readingDataObj == null) {
    			readingDataObj = hitUnderline(x, y, pageView);
    			if (readingDataObj == null) {
        			readingDataObj = hitHighlight(x, y, pageView);
        			if (readingDataObj == null) {
        				return null;
        			}
    			}
    		}
    		return readingDataObj;
        }
	}

	@Override
	public TextSelectorForFixedflow getTextSelector() {
		return mTextSelector;
	}
	@Override
	public NotesUIMgr4Fixedflow getNotesUIMgr() {
		// The notes manager is created lazily on first use, and its note icon is set only at that
		// point.
		if (mNotesUIMgr != null)
			return mNotesUIMgr;
		
		mNotesUIMgr = new NotesUIMgr4Fixedflow(mFixedflowRender);

		mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);

		return mNotesUIMgr;
	}

	@Override
	public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper) {
		// Uses the structure doc of the given wrapper, or else that of the render's document.
		if (docWrapper == null && getDoc() == null)
			return null;
		return this.turnSelectedToHighlight(docWrapper != null ? docWrapper.GetStructureDoc() : getDoc().GetStructureDoc());
	}
	@Override
	public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper) {
		if (docWrapper == null && getDoc() == null)
			return null;
		return this.turnSelectedToDeleteline(docWrapper != null ? docWrapper.GetStructureDoc() : getDoc().GetStructureDoc());
	}
	@Override
	public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper) {
		if (docWrapper == null && getDoc() == null)
			return null;
		return this.turnSelectedToUnderline(docWrapper != null ? docWrapper.GetStructureDoc() : getDoc().GetStructureDoc());
	}
	@Override
	public boolean fillNotePos(CEBXDocWrapper docWrapper, Note note) {
		// Delegates to the notes manager with the current text selector and a null third argument.
		return this.getNotesUIMgr().fillNotePos(this.getTextSelector(), note, null);
	}

	public Highlight turnSelectedToHighlight(CEBXStructureDocWrapper structureDocWrapper) {
    	// On success the selection is cleared. On failure the new object is dropped, null is
    	// returned and the selection is kept.
    	Highlight hl = ReadingDataObjectCreator.getInstance().createHighlight(true);
    	if (!getPosOfSelected(structureDocWrapper, hl.getStartRefPos(), hl.getEndRefPos()))
    		hl = null;
    	else
    		clearSelected();
   
    	return hl;
	}
	public UnderLine turnSelectedToUnderline(CEBXStructureDocWrapper structureDocWrapper) {
		UnderLine ul = ReadingDataObjectCreator.getInstance().createUnderline(true);
		if (!getPosOfSelected(structureDocWrapper, ul.getStartRefPos(), ul.getEndRefPos()))
			ul = null;
		else
			clearSelected();

		return ul;
	}
	public DeleteLine turnSelectedToDeleteline(CEBXStructureDocWrapper structureDocWrapper) {
		DeleteLine dl = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		if (!getPosOfSelected(structureDocWrapper, dl.getStartRefPos(), dl.getEndRefPos()))
			dl = null;
		else
			clearSelected();

		return dl;
	}
	
	/**
	 * Fill start and end with the positions of the current selection
	 */
	private boolean getPosOfSelected(CEBXStructureDocWrapper structureDocWrapper, RefPos start, RefPos end) {
		boolean bSucceeded = false;
		if (mTextSelector.haveSelected()) {
			RefPos beginPos = new RefPos();
			CxGRefElemPos beginRefPos = new CxGRefElemPos();
			bSucceeded = mTextSelector.getStartRefPos(mCurPageNo, beginPos, beginRefPos);
			
			if (bSucceeded) {
				// Reset because the flag is reused for the end endpoint, which must succeed on its
				// own.
				bSucceeded = false;
				
				RefPos endPos = new RefPos();
				CxGRefElemPos endRefPos = new CxGRefElemPos();
				
				if (mTextSelector.getEndRefPos(mCurPageNo, endPos, endRefPos))	{
					if (structureDocWrapper == null) {
						start.setRefPosFixedPart(beginPos.objectId, mCurPageNo, beginPos.objectElemIndex);
						end.setRefPosFixedPart(endPos.objectId, mCurPageNo, endPos.objectElemIndex);
						
						bSucceeded = true;
					}
					else {
						//within current page
						setStartRefPos(structureDocWrapper, start, beginPos, beginRefPos);
						setEndRefPos(structureDocWrapper, end, endPos, endRefPos);
						bSucceeded = true;
					}
				}
			}
		}
		return bSucceeded;
	}
	/**
	 * If the exact end cannot be set against the structure doc, the end falls back to the reflow
	 * position at the render's bottom-right point. It then returns that fill's result, or false
	 * when no corner point is available.
	 */
	private boolean setEndRefPos(CEBXStructureDocWrapper structureDocWrapper, RefPos end, RefPos endPos, CxGRefElemPos endRefPos) {
		boolean bSet = end.setRefPos(endPos.objectId, mCurPageNo, endPos.objectElemIndex, endRefPos, structureDocWrapper);
		if (!bSet) {
			//across current page
			FloatPoint rightBottomPoint = new FloatPoint();
			if (mFixedflowRender.getRightBottomPoint(rightBottomPoint))
				bSet = end.fillReflowPos(rightBottomPoint.x, rightBottomPoint.y, structureDocWrapper);
		}
		
		return bSet;
	}
	/**
	 * Mirror of setEndRefPos for the start, falling back to the render's top-left point.
	 */
	private boolean setStartRefPos(CEBXStructureDocWrapper structureDocWrapper, RefPos start, RefPos beginPos, CxGRefElemPos beginRefPos) {
		boolean bSet = start.setRefPos(beginPos.objectId, mCurPageNo, beginPos.objectElemIndex, beginRefPos, structureDocWrapper);
		if (!bSet) {
			//across current page
			FloatPoint leftTopPoint = new FloatPoint();
			if (mFixedflowRender.getLeftTopPoint(leftTopPoint))
				bSet = start.fillReflowPos(leftTopPoint.x, leftTopPoint.y, structureDocWrapper);
		}

		return bSet;
	}

	/**
	 * A hit requires the logical point to lie in one of the range's on-page rects; a null or empty
	 * rect list counts as a miss.
	 */
	private boolean hitRange(FixedCalculator calculator, RefPos start, RefPos end, FloatPoint pt) {
		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
		if (rects == null || rects.isEmpty())
			return false;
		
		for (CommonRect rt : rects) {
			if (rt.contains(pt.x, pt.y))
				return true;
		}
		
		return false;
	}
	/**
	 * Returns null when start.pageNum exceeds end.pageNum. With a range on pages 3 to 5: on page 4
	 * every text rect of the page is returned. On page 3 the rects run from start to the page's
	 * tail object. On page 5 they run from the page's first object to end. On page 6 no branch
	 * matches and null results. Only a range wholly on the current page uses the exact
	 * getSurroundedRects.
	 */
	public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(RefPos start, RefPos end, boolean justForRead) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
    		ArrayList<CommonRect> rects = null;
    		if (start.pageNum > end.pageNum)
    			return rects;
    		
    		int curPageNo = mFixedflowRender.getCurPageNo();
    		if (curPageNo == start.pageNum 
    				&& start.pageNum == end.pageNum) {
    			// getSurroundedRects builds its calculator from mCurPageNo, while this method
    			// branches on the render's page.
    			rects = getSurroundedRects(start, end, justForRead);
    		}
    		else {
    			CEBXPageWrapper pageWrapper = getDoc().GetPage(curPageNo);
    			if (start.pageNum == curPageNo)
    				rects = getRectsOnPageLatterPart(start, curPageNo, pageWrapper);
    			else if (end.pageNum == curPageNo) 
    				rects = getRectsOnPageFormerPart(end, curPageNo, pageWrapper);
    			else if (start.pageNum < curPageNo && curPageNo < end.pageNum)
    				rects = getTextRectsOfWholePage(pageWrapper);
    		}
    		
    		return rects;
        }
	}
	/**
	 * Rects of [start, end] on mCurPageNo; null when the calculator reports failure.
	 */
	public ArrayList<CommonRect> getSurroundedRects(RefPos start, RefPos end, boolean justForRead) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
    		ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
    		FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
    		if (calculator.getSurroundedInfo(start, end, rects, justForRead) == null)
    			rects = null;
    		
    		return rects;
        }
	}
	
	@Override
	public ArrayList<CommonRect> getRects(Highlight hl, boolean justForRead) {
		return getSurroundedRects_correctIfBeyondPage(hl.getStartRefPos(), hl.getEndRefPos(), justForRead);
	}
	@Override
	public ArrayList<CommonRect> getRects(
			CommonBaseForUnderLineAndDeleteLine ul, boolean justForRead) {
		return  getSurroundedRects_correctIfBeyondPage(ul.getStartRefPos(), ul.getEndRefPos(), justForRead);
	}
	
	@Override
	protected void drawReadingDatas(Canvas canvas, PageView pageView) {
		// Nothing is drawn without a document or a bound page.
		if (getDoc() == null || mCurPageNo < 1) {
			return;
		}

		// A mismatch is only logged; drawing goes on with the lists of mCurPageNo.
		if (mCurPageNo != mFixedflowRender.getCurPageNo())
			ReaderLog.e(tag, "Bug Trace error page" + String.valueOf(mCurPageNo) + "," + String.valueOf(mFixedflowRender.getCurPageNo()));
		
		ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);			
		mHighlightUI.setHighlights(highlights);
		// Each UI gets this manager as its rects getter, so it calls back into getRects for the
		// rects of each item.
		mHighlightUI.setReadingDataRectsGetter(this);
		mHighlightUI.draw(canvas, pageView);
		
		ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
		mUnderlineUI.setUnderlines(underlines);
		mUnderlineUI.setReadingDataRectsGetter(this);
		mUnderlineUI.draw(canvas, pageView);				
		
		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
		mDeletelineUI.setDeletelines(deletelines);
		mDeletelineUI.setReadingDataRectsGetter(this);
		mDeletelineUI.draw(canvas, pageView);
		
		// Notes are drawn last, above the three line types.
		getNotesUIMgr().draw(canvas, pageView);
	}
	
	@Override
	public Rect getReadingDataBounds(Object readingDataObj, PageView pageView) {
		Rect readingDataRt = null;
		if (mFixedflowRender == null)
			return readingDataRt;
		
		RefPos start = null, end = null;
		if (readingDataObj instanceof DeleteLine) {
			DeleteLine dl = (DeleteLine) readingDataObj;
			start = dl.getStartRefPos();
			end = dl.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine) {
			UnderLine ul = (UnderLine) readingDataObj;
			start = ul.getStartRefPos();
			end = ul.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight) {
			Highlight hl = (Highlight) readingDataObj;
			start = hl.getStartRefPos();
			end = hl.getEndRefPos();
		}
		else 
			return readingDataRt;

		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
		CommonRect boundingRect = getBoundingRect(rects);
		if (boundingRect != null) {
			readingDataRt = pageView.logicToClient(boundingRect);
		}
		
		return readingDataRt;
	}
	
	@Override
	public String getReadingDataText(Object readingDataObj) {
		String text = null;
		RefPos start = null, end = null;

		if (mFixedflowRender == null)
			return text;
		
		if (readingDataObj instanceof DeleteLine) {
			DeleteLine dl = (DeleteLine) readingDataObj;
			start = dl.getStartRefPos();
			end = dl.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine) {
			UnderLine ul = (UnderLine) readingDataObj;
			start = ul.getStartRefPos();
			end = ul.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight) {
			Highlight hl = (Highlight) readingDataObj;
			start = hl.getStartRefPos();
			end = hl.getEndRefPos();
		}
		
		if (start == null || end == null)
			return text;
		
		FixedCalculator calculator = createFixedCalculator(mFixedflowRender.getCurPageNo());
		text = calculator.getSurroundedInfo(start, end, null, true);

		return text;
	}
	
	@Override
	protected boolean isLayoutChanged() {
		return mFixedflowRender.getCurPageNo() != mCurPageNo;
	}
	@Override
	public boolean intersects(RefPos start, RefPos end) {
		int curPageNo = mFixedflowRender.getCurPageNo();
		return start.pageNum <= curPageNo && curPageNo <= end.pageNum;
	}
	@Override
	protected void setDataChanged(int opCode, Object readingDataObj) {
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
		int curPageNo = mFixedflowRender.getCurPageNo();
		if (curPageNo != mCurPageNo) {
			mCurPageNo = curPageNo;
			
			clearHeldData();
			clearSelected();
		}
		
	}
	@Override
	public float getScale() {
		// 0 when no render is bound.
		return mFixedflowRender == null ? 0 : mFixedflowRender.getCurScale();
	}

	private CEBXDocWrapper getDoc() {
		return mFixedflowRender.getDocWrapper();
	}
	private FixedCalculator createFixedCalculator(int pageNo) {
        // Builds the calculator under the render lock, since it reads a page from the shared
        // document.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
        	return new FixedCalculator(getDoc().GetPage(pageNo));
        }
	}
	
	/**
	 * Null when the calculator cannot collect the page's text rects.
	 */
	private ArrayList<CommonRect> getTextRectsOfWholePage(CEBXPageWrapper pageObj) {
		FixedCalculator calculator = new FixedCalculator(pageObj);
		ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
		if (calculator.getTextRectsOfAllPage(rects) == null)
			rects = null;
		return rects;
	}
	/**
	 * Covers the part of a range that ends on this page, from the page's first object up to end.
	 * Null if either point cannot be found.
	 */
	private ArrayList<CommonRect> getRectsOnPageFormerPart(RefPos end, int pageNumOfEndRefPos, CEBXPageWrapper pageWrapper) {
		ArrayList<CommonRect> rects = null;
		FixedCalculator calculator = new FixedCalculator(pageWrapper);
		FloatPoint endPt = new FloatPoint();
		if (calculator.getPosByGRefInfo(end, endPt))
		{
			FloatPoint beginPt = new FloatPoint();
			if (FixedCalculator.getStartObjPosOnPage(getDoc(), pageNumOfEndRefPos, beginPt))
				rects = calculator.getSurroundedRects(beginPt, endPt);
		}
		return rects;
	}
	/**
	 * Covers the part of a range that begins on this page, from begin to the page's tail object.
	 * Null if either point cannot be found.
	 */
	private ArrayList<CommonRect> getRectsOnPageLatterPart(RefPos begin, int pageNumOfBeginRefPos, CEBXPageWrapper pageWrapper) {
		ArrayList<CommonRect> rects = null;
		FixedCalculator calculator = new FixedCalculator(pageWrapper);
		FloatPoint beginPt = new FloatPoint();
		if (calculator.getPosByGRefInfo(begin, beginPt))
		{
			FloatPoint endPt = new FloatPoint();
			if (FixedCalculator.getTailObjPosOnPage(getDoc(), pageNumOfBeginRefPos, endPt))
				rects = calculator.getSurroundedRects(beginPt, endPt);
		}
		return rects;
	}


	@Override
	public String getReadingDataText(Object readingDataObj, int pageNo,
			CEBXPageWrapper pageWrapper) {
		String text = null;
		RefPos start = null, end = null;

		if (mFixedflowRender == null)
			return text;
		
		if (readingDataObj instanceof DeleteLine) {
			DeleteLine dl = (DeleteLine) readingDataObj;
			start = dl.getStartRefPos();
			end = dl.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine) {
			UnderLine ul = (UnderLine) readingDataObj;
			start = ul.getStartRefPos();
			end = ul.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight) {
			Highlight hl = (Highlight) readingDataObj;
			start = hl.getStartRefPos();
			end = hl.getEndRefPos();
		}
		else if (readingDataObj instanceof Note) {
			Note note = (Note) readingDataObj;
			return note.mContent.getContent();
		}
		
		if (start == null || end == null)
			return text;
		
		if (this.structureDocWrapper == null)
			return getReadingDataTextNoReflowInof(readingDataObj, pageNo,
					pageWrapper);
		
		text = this.getTextContent(start.getReflowPos(), end.getReflowPos());
		
		return text;
	}

	/**
	 * Reads the range's text through a calculator for the given pageNo. Null for types other than
	 * the three line kinds.
	 */
	public String getReadingDataTextNoReflowInof(Object readingDataObj, int pageNo, CEBXPageWrapper pageWrapper) {
		String text = null;
		RefPos start = null, end = null;
		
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
		}

		if (start == null || end == null)
			return text;

		FixedCalculator calculator = createFixedCalculator(pageNo);
		text = calculator.getSurroundedInfo(start, end, null, true);

		return text;
	}
	/**
	 * Get the text from [start, end]
	 */
	private String getTextContent(CxFlowPosition start, CxFlowPosition end) {
		// The end is copied and moved one flow position forward before GetTextContent, so the
		// element at end falls inside the range passed on. The caller's end is left unchanged.
		CxFlowPosition checkEnd = new CxFlowPosition(end.paraIndex, end.elemIndex);
		this.getNextFlowPosition(checkEnd);
		
		return this.structureDocWrapper.GetTextContent(start, checkEnd);
	}
	/**
	 * Advance the pos to next pos
	 * True : advanced, false : doc end returned
	 */
	private boolean getNextFlowPosition(CxFlowPosition pos) {
		boolean result = false;
		
		if (!pos.isDocEnd())    
			if (!this.structureDocWrapper.GetNextFlowPosition(pos))
				ReaderLog.e(
						"ReflowCalculator",
						"false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
			else
				result = true;
		
		return result;
	}
}
