package com.galvovex.apabikit.readingdata;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.cebx.readingdata.WordGetterForFixedflow;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxPos;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * Computes text, selection rects, hit words and reference positions on one fixed-layout CEBX page,
 * caching that page's text code stream.
 */
public  class FixedCalculator{
	private static final String tag="FixedCalculator";
	private CEBXPageWrapper mCurPage=null;
	private ArrayList<CxTextCodeInfo> mTextCodeStream = null;
	private boolean mIsLayoutChanged = false;
	private static final int BOTTOM_EXPANSION_FOR_SELECTION = 24;	// end point may hit object or text that next line
	private static final int TOP_EXPANSION_FOR_SELECTION = 24;		// start point may hit object or text that preline
	
	public FixedCalculator(CEBXPageWrapper pPage){
		mCurPage=pPage;
	}
	
	public CEBXPageWrapper getPageObj(){
		return mCurPage;
	}
	
	public ArrayList<CommonRect> getSurroundedRects(FloatPoint pStartPoint, FloatPoint pEndPoint) {
		SelectedInfo ret = getSelectedInfo(pStartPoint, pEndPoint);
		return (ret==null)?null:ret.rects; 
	}
	
	public boolean hitTest(FloatPoint pPoint){
		return mCurPage.CheckPointOnText(pPoint.x, pPoint.y);
	}

	/**
	 * The cache is always marked stale; with refreshData false the reload waits for the next
	 * refreshDataIfNec(true).
	 */
	public void setLayoutChanged(boolean refreshData) {
		mIsLayoutChanged  = true;
		if (refreshData){
			refreshDataIfLayoutChanged();
		}
	}
	
	public boolean isLayoutChanged(){
		return mIsLayoutChanged;
	}
	
	public void refreshDataIfLayoutChanged(){
		if (!mIsLayoutChanged){
			return;
		}
		if (mIsLayoutChanged){
			// The flag is cleared before the stream is fetched again from the page.
			mIsLayoutChanged = false;
			mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
		}
	}

	private void refreshDataIfNec(boolean refreshDataIfNec) {
		// The first call always loads the stream, whatever the flag says; later calls reload only
		// when asked and the layout is flagged.
		if (mTextCodeStream==null){
			mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
		}else{
			if (refreshDataIfNec){
				refreshDataIfLayoutChanged();	// possibly refresh again if layout changed
			}
		}
	}
	
	public String getTextRectsOfAllPage(ArrayList<CommonRect> pRects) {
		String pContent = null;		
		refreshDataIfNec(true);
		// false because the data were just refreshed above.
		if (!haveNoTextOnPage(false)){
			CxTextCodeInfo head = mTextCodeStream.get(0);
			CxTextCodeInfo tail = mTextCodeStream.get(mTextCodeStream.size()-1);
			if (head.isValid() && tail.isValid()){
				// The end points are moved 1 unit inside the first and last boxes so they fall on
				// the text, not on box edges. For example, a head box at left 10, top 20 starts at
				// (11, 21).
				pContent = getTextContentEx(head.box.left+1, head.box.top+1, tail.box.right-1, tail.box.bottom-1, pRects);
			}
		}
		// null when the page has no text or either end code is invalid; pRects is filled only when
		// text is read.
		return pContent;
	}

	public boolean haveNoTextOnPage() {
		return haveNoTextOnPage(true);
	}

	public SelectedInfo getTextContent(FloatPoint head, FloatPoint tail) {
		SelectedInfo ret = getSelectedInfo(head, tail);
		return ret;
	}
	
	/**
	 * @param pPoint
	 * @return a word under the point pPoint
	 * If there isn't a word under this point, it will return null 
	 */
	public SelectedInfo hitWord(FloatPoint pPoint, boolean refreshDataIfNec) {
		refreshDataIfNec(refreshDataIfNec);
		SelectedInfo ret = null;
		// A word is returned only when the head and tail char centres both resolve; the selection
		// runs from centre to centre.
		HitTextSides4Fixedflow hitSides = getSelectedTextRange(pPoint.x, pPoint.y);
		if (hitSides!=null){
			if (hitSides.isCharIndexAvailable()) {
				// hit word
				FloatPoint headPos = getTextCodeCharPos(hitSides.head);
				FloatPoint tailPos = getTextCodeCharPos(hitSides.tail);
				if (headPos!=null && tailPos!=null){
					ret = getSelectedInfo(headPos, tailPos);
				}
			}
		}
		return ret;
	}
	
	private String getTextContentEx(FloatPoint start, FloatPoint end, ArrayList<CommonRect> rects) {
		return getTextContentEx(start.x, start.y, end.x, end.y, rects);
	}
	
	private String getTextContentEx(float startx, float starty, float endx, float endy, ArrayList<CommonRect> rects) {
		// Rects are appended to the caller's list, which is not cleared first.
		String ret = mCurPage.GetTextContentEx(startx, starty, endx, endy, 1, true, false);			
		if (rects!=null){	// need rects
			shallowClone(mCurPage.GetTextContentRects(), rects);
		}
		return ret;
	}
	
	/***
	 * 
	 * @param src
	 * @param dest
	 * @return hasSrc
	 */
	private static boolean shallowClone(ArrayList<CommonRect> src, ArrayList<CommonRect> dest) {
		// Adds the same rect references, not copies. A null src leaves dest untouched.
		if (src!=null){	// has src
			for (CommonRect item : src) {
				dest.add(item);
			}
			return true;
		}else{
			return false;
		}
	}

	private HitTextSides4Fixedflow getSelectedTextRange(float x, float y) {
		// for a fixed page, use a shell class to fulfill the task
		WordGetterForFixedflow broker = new WordGetterForFixedflow();
		broker.setExpansions(TOP_EXPANSION_FOR_SELECTION, BOTTOM_EXPANSION_FOR_SELECTION);
		return broker.findWord(mCurPage, x, y);
	}
	
	private static boolean getCharCenterPos(CxTextCodeInfo inputTC, int charIndex, FloatPoint outPos) {
		// outPos is written only when the centre lookup succeeds.
		boolean ret = false; 
		if (inputTC!=null && outPos!=null){
			CxPos outParamPos = new CxPos();
			if (inputTC.getCharCenterPos(charIndex, outParamPos)){
				outPos.x = (float)outParamPos.xpos;
				outPos.y = (float)outParamPos.ypos;
				ret = true;
			}
		}
		return ret;
	}

	private FloatPoint getTextCodeCharPos(HitTextCodeInfo hitTextCodeInfo) {
		// get the center pos of char cursored by hitTextCodeInfo
		FloatPoint retPos = null;
		CxTextCodeInfo inTextCode = hitTextCodeInfo.textCode;
		int charIndex = hitTextCodeInfo.charIndex;
		// An out-of-range index yields null without asking the library.
		if ( charIndex < 0 || charIndex >= inTextCode.text.length()){
			return retPos;
		}
		retPos = new FloatPoint();
		if (!getCharCenterPos(inTextCode, charIndex, retPos)){
			retPos = null;
		}
		return retPos;
	}

	private SelectedInfo getSelectedInfo(FloatPoint head, FloatPoint tail) {
		SelectedInfo ret = new SelectedInfo();
		// Always collects rects, unlike getSelectedText.
		ret.setRects(new ArrayList<CommonRect>());
		ret.text = getTextContentEx(head, tail, ret.rects);
		return ret;
	}	
	
	private SelectedInfo getSelectedText(FloatPoint head, FloatPoint tail) {
		SelectedInfo ret = new SelectedInfo();
		// no need rects
		ret.text = getTextContentEx(head, tail, null);
		return ret;
	}

	/**
	 * @param x
	 * @param y
	 *            x, y are in the context of page
	 * @param refPos
	 *            out param, receives the fixed part built from gref id, pageNo and object element index.
	 * @param pageNo
	 * @param gRefElemPos
	 *            Optional, used to output gpos if needed. If null, no effect.
	 * @returns true if successful, else false.
	 */
	public boolean getRefPos(float x, float y, RefPos refPos, int pageNo, CxGRefElemPos gRefElemPos) {
		boolean succ;
		if (mCurPage==null){
			ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
			succ = false;
		}else{
			// The caller's object receives the output when given; otherwise a scratch object is
			// used. Start and end are the same point, so this is a point query.
			CxGRefElemPos outGRefElemPos = gRefElemPos;
			if (gRefElemPos==null){
				outGRefElemPos = new CxGRefElemPos();
			}
			CxGRefElemPos outGRefElemPos2 = new CxGRefElemPos();
			succ = mCurPage.GetSelectionEndpoint(x, y, x, y, outGRefElemPos, outGRefElemPos2, true);
			if(!succ){
				succ = false;
			}else{
				succ = true;
				// -1 means a missing or non-text gref, or a failed text code read, and is reported
				// as false.
				int objectElemIndex = calculateObjElemIndex(mCurPage, outGRefElemPos);
				if ( objectElemIndex==-1 ){
					succ = false;
				}else{
					succ = true;
					refPos.setRefPosFixedPart(outGRefElemPos.grefID, pageNo, objectElemIndex);
				}
			}
		}
		return succ;
	}

	public boolean getGRefElemPos(float x, float y, CxGRefElemPos gRefElemPos) {
		boolean succ;
		if (mCurPage==null){
			ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
			succ = false;
		}else{
			CxGRefElemPos outGRefElemPos = (gRefElemPos==null)? new CxGRefElemPos(): gRefElemPos;
			CxGRefElemPos outGRefElemPos2 = new CxGRefElemPos();
			succ = mCurPage.GetSelectionEndpoint(x, y, x, y, outGRefElemPos, outGRefElemPos2, true);
		}
		return succ;
	}

	public static int calculateObjElemIndex(CEBXPageWrapper page, CxGRefElemPos pos) {
		// The element index is the sum of the sizes of the text codes before tcIndex, plus
		// charIndex. With sizes 5 and 3, tcIndex 2 and charIndex 1, the result is 5 + 3 + 1 = 9.
		CEBXGraphicRefWrapper gRef = page.GetGraphicREFByID(pos.grefID);
		if (gRef==null || gRef.GetUnitType()!=CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){ // gref missing or not xek_unit_type_text
			return -1;
		}else{
			int elem = -1;
			int textCodeCount = gRef.GetTextCodeCount();
			// tcIndex is capped at the number of text codes, so at most all of them are summed.
			int TCCountPreNode = ( pos.tcIndex < textCodeCount)?pos.tcIndex:textCodeCount;
			// One info object is reused for every read.
			CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
			boolean succ = true;
			elem = 0;
			for(int j=0; j< TCCountPreNode; ++j){
				succ = gRef.GetTextCode(j, textcodeinfo) && succ;
				if (succ){
					elem += textcodeinfo.size();
				}else{
					break;
				}
			}
			if (!succ){
				elem = -1;
			}else{
				elem += pos.charIndex;
			}
			return elem;
		}
	}

	/**
	 * @param page
	 * @param refElemPos
	 * @param dest
	 *            receives the center pos of the referenced char
	 * @returns true if successful, else false. If false has return, dest has
	 *          nothing changed.
	 */
	public static boolean calculateFixedPos(CEBXPageWrapper page, CxGRefElemPos refElemPos, FloatPoint dest) {
		boolean succ = false;
		CEBXGraphicRefWrapper gRef = page.GetGraphicREFByID(refElemPos.grefID);
		if (gRef==null || gRef.GetUnitType()!=CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){ // gRef missing or not xek_unit_type_text
			succ = false;
		}else{
			CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
			// Unlike calculateObjElemIndex, tcIndex is used directly as the text code index here.
			succ = gRef.GetTextCode(refElemPos.tcIndex, textcodeinfo);
			if (succ){
				succ = getCharCenterPos(textcodeinfo, refElemPos.charIndex, dest);
			}
		}
		return succ;
	}
	
	/**
	 * @param docWrapper
	 * @param pageNo 1-based
	 * @param dest
	 * @return
	 */
	public static boolean getStartObjPosOnPage(CEBXDocWrapper docWrapper, int pageNo, FloatPoint dest) {
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			// need synchronize with FixedTypePageView4Animation
			CEBXPageWrapper pageWrapper = docWrapper.GetPage(pageNo);
			if (pageWrapper==null){
				return false;
			}
			return getStartObjPosOnPage(pageWrapper, dest);
		}
	}

	private static boolean getStartObjPosOnPage(CEBXPageWrapper pageWrapper, FloatPoint dest) {
		boolean ret = false;
		CEBXGraphicRefWrapper gref = findStartTextObj(pageWrapper);
    	if (gref!=null){
    		int numTC = gref.GetTextCodeCount();
    		if (numTC>0){
    			CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
    			int tcIndex = (numTC==1)?0:1;	// skip the first text code unless it is the only one
    			if (gref.GetTextCode(tcIndex, textCodeInfo)){
    				ret = getCharCenterPos(textCodeInfo, 0, dest);
    			}
    		}
    	}
		return ret;
	}

	/**
	 * @param page
	 * @param pageNo 0-based
	 * @param dest
	 * @return
	 */
	public static boolean getTailObjPosOnPage(CEBXDocWrapper page, int pageNo, FloatPoint dest) {
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			// need synchronize with FixedTypePageView4Animation
			CEBXPageWrapper pageWrapper = page.GetPage(pageNo);
			if (pageWrapper==null){
				return false;
			}
			return getTailObjPosOnPage(pageWrapper, dest);
		}
	}

	private static boolean getTailObjPosOnPage(CEBXPageWrapper pageWrapper, FloatPoint dest) {
		boolean ret = false;
		CEBXGraphicRefWrapper gref = findTailTextObj(pageWrapper);
    	if (gref!=null){
    		int numTC = gref.GetTextCodeCount();
    		if (numTC>0){
    			CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
    			int tcIndex = numTC-1;
    			if (gref.GetTextCode(tcIndex, textCodeInfo)){
    				// Last char of the last text code on the object.
    				int i=textCodeInfo.size()-1;
    				ret = getCharCenterPos(textCodeInfo, i, dest);
    			}
    		}
    	}
		return ret;
	}

	private static CEBXGraphicRefWrapper findStartTextObj(CEBXPageWrapper pageWrapper) {
		CEBXGraphicRefWrapper firstTextGRef = null;
		CEBXGraphicRefWrapper tmpGRef = null;
		// Restart and End bracket the walk over the page's graphic refs; null entries are logged
		// and skipped.
		pageWrapper.Restart();
        while (pageWrapper.MoveNext()) {
        	tmpGRef = pageWrapper.Current();
        	if (tmpGRef==null){
        		ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
        		continue;
        	}else if (tmpGRef.GetUnitType()==CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){
        		firstTextGRef = tmpGRef;
        		break;
        	}else{
        		continue;
        	}
        }
        pageWrapper.End();
    	if (firstTextGRef==null ||firstTextGRef.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){
    		firstTextGRef = null;
    	}
		return firstTextGRef;
	}

	private static CEBXGraphicRefWrapper findTailTextObj(CEBXPageWrapper pageWrapper) {
		CEBXGraphicRefWrapper tailTextGRef = null;
		CEBXGraphicRefWrapper preTextRef = null;
		CEBXGraphicRefWrapper tmpGRef = null;
		pageWrapper.Restart();
        while (pageWrapper.MoveNext()) {
        	tmpGRef = pageWrapper.Current();
        	if (isTextTypeObj(tmpGRef)){
        		preTextRef = tmpGRef;
        	}
        }
        pageWrapper.End();
        // Either way the result is the last text-type graphic ref on the page, or null when there
        // is none.
        tailTextGRef = isTextTypeObj(tmpGRef) ? tmpGRef : preTextRef;
		return tailTextGRef;
	}

	private static boolean isTextTypeObj(CEBXGraphicRefWrapper gRef) {
		return gRef!=null && gRef.GetUnitType()==CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal();
	}

	/**
	 * @param start, with s_FixedPart, rectNo not set, need caller appending rect info here.
	 * @param end, with s_FixedPart, rectNo not set, need caller appending rect info here.
	 * @note: @param start, @param end must be valid in fixed part. 
	 * If the data need refreshing, for example, fontsize changed, the calling code must update start and end first. 
	 */
	public boolean getSurroundedRects(RefPos start, RefPos end, ArrayList<CommonRect> dest, boolean destIsReadOnly) {
		// true only when both positions resolve and dest is given. A null dest returns false even
		// for valid positions.
		boolean succ = false;
		FloatPoint ptStart = new FloatPoint();
		boolean startPosValid = getPosByGRefInfo(start, ptStart);
		if (startPosValid){
			FloatPoint ptEnd = new FloatPoint();
			boolean endPosValid = getPosByGRefInfo(end, ptEnd);
			if (endPosValid){
				SelectedInfo selectInfo = getSelectedInfo(ptStart, ptEnd);
				if (dest!=null){ // need
					if (destIsReadOnly){
						// The rects are added by reference.
						dest.addAll(selectInfo.rects);	// readonly
					}else{
						ReaderLog.e(tag, "need deep clone here ! not implemented!"); // not implemented
						dest.addAll(selectInfo.rects);
					}
					succ = true;
				}
			}
		}
		return succ;
	}

	/**
	 * get text//need rects between start ref pos and end ref pos
	 * 
	 * @note: @param start, @param end must be valid in fixed part. If the data
	 *        need refreshing, for example, fontsize changed, caller must update
	 *        start and end first.
	 * @param start
	 *            , with s_FixedPart, rectNo not set, need caller appending rect
	 *            info here.
	 * @param end
	 *            , with s_FixedPart, rectNo not set, need caller appending rect
	 *            info here. Can be null if want to tail of page.
	 * @param dest
	 *            , optional, rects of selected text on the range from refpos of
	 *            start to refpos of end
	 * @param destIsReadOnly
	 *            , when dest is not null, use this flag.
	 * @return the selected text. Null if failed or no text.
	 */
	public String getSurroundedInfo(RefPos start, RefPos end, ArrayList<CommonRect> dest, boolean destIsReadOnly) {
		String retText = null;
		FloatPoint ptStart = new FloatPoint();
		boolean startPosValid = getPosByGRefInfo(start, ptStart);
		if (startPosValid){
			FloatPoint ptEnd = new FloatPoint();
			// A null end selects up to the last char of the page's last text object.
			boolean endPosValid = (end!=null)?getPosByGRefInfo(end, ptEnd): getTailObjPosOnPage(mCurPage, ptEnd);
			if (endPosValid){
				SelectedInfo selectInfo;
				// Text only, so the rect lookup is skipped.
				if (dest==null){
					selectInfo = getSelectedText(ptStart, ptEnd);	// no rect needed
				}else{
					selectInfo = getSelectedInfo(ptStart, ptEnd);
				}
				if (dest==null){ // not need rects
					retText = selectInfo.text;
				}else{	// need rects
					if (destIsReadOnly){
						dest.addAll(selectInfo.rects);	// readonly
					}else{
						ReaderLog.e(tag, "need deep clone here ! not implemented!"); // not implemented
						dest.addAll(selectInfo.rects);
					}
					retText = selectInfo.text;
				}
			}
		}
		return retText;
	}
	
	/**
	 * get the text and rects between start ref pos and end ref pos
	 * 
	 * use to get correct text lines for word search 
	 * 
	 * @note: @param start, @param end must be valid in fixed part. If the data
	 *        need refreshing, for example, fontsize changed, caller must update
	 *        start and end first.
	 * @param start
	 *            , with s_FixedPart, rectNo not set, need caller appending rect
	 *            info here.
	 * @param end
	 *            , with s_FixedPart, rectNo not set, need caller appending rect
	 *            info here. Can be null if want to tail of page.
	 * @param dest
	 *            , optional, rects of selected text on the range from refpos of
	 *            start to refpos of end
	 * @param destIsReadOnly
	 *            , when dest is not null, use this flag.
	 * @param docWrapper
	 *            , for word search, it is not current page 
	 * @return the selected text. Null if failed or no text.
	 */
	public String getSurroundedInfo(RefPos start, RefPos end, ArrayList<CommonRect> dest, boolean destIsReadOnly,CEBXPageWrapper docWrapper) {
		String retText = null;
		FloatPoint ptStart = new FloatPoint();
		// Positions are resolved on docWrapper, while the text and rects between them are read
		// from mCurPage.
		boolean startPosValid = getPosByGRefInfo(start, ptStart,docWrapper);
		if (startPosValid){
			FloatPoint ptEnd = new FloatPoint();
			boolean endPosValid = (end!=null)?getPosByGRefInfo(end, ptEnd,docWrapper): getTailObjPosOnPage(docWrapper, ptEnd);
			if (endPosValid){
				SelectedInfo selectInfo;
				if (dest==null){
					selectInfo = getSelectedText(ptStart, ptEnd);	// no rect needed
				}else{
					selectInfo = getSelectedInfo(ptStart, ptEnd);
				}
				if (dest==null){ // not need rects
					retText = selectInfo.text;
				}else{	// need rects
					if (destIsReadOnly){
						dest.addAll(selectInfo.rects);	// readonly
					}else{
						ReaderLog.e(tag, "need deep clone here ! not implemented!"); // not implemented
						dest.addAll(selectInfo.rects);
					}
					retText = selectInfo.text;
				}
			}
		}
		return retText;
	}

	/**
	 * @param src
	 *            , with valid s_Grefid in fixed part and ElementIndex in fixed
	 *            part. rectNo in fixed part is unkonwn, please do not use!
	 * @param dest
	 *            receives the center pos of the char at the element index of
	 *            this gobject.
	 * @return
	 */
	public boolean getPosByGRefInfo(RefPos src, FloatPoint dest) {
		long grefId = src.getObjId();
        // Looks up the id on mCurPage; an unknown id returns false.
        CEBXGraphicRefWrapper gRefWrapper = mCurPage.GetGraphicREFByID(grefId);
        return gRefWrapper==null ? false: getPosByGRefInfo(gRefWrapper, src, dest);
	}	
	
	/**
	 * @param src
	 *            , with valid s_Grefid in fixed part and ElementIndex in fixed
	 *            part. rectNo in fixed part is unkonwn, please do not use!
	 * @param dest
	 *            receives the center pos of the char at the element index of
	 *            this gobject.
	 * @param docWrapper
	 * 			  , for word search, it is not current page
	 * @return
	 */
	public boolean getPosByGRefInfo(RefPos src, FloatPoint dest, CEBXPageWrapper docWrapper) {
		long grefId = src.getObjId();
        CEBXGraphicRefWrapper gRefWrapper = docWrapper.GetGraphicREFByID(grefId);
        return gRefWrapper==null ? false: getPosByGRefInfo(gRefWrapper, src, dest);		
	}

	private static boolean getPosByGRefInfo(CEBXGraphicRefWrapper gRefWrapper, RefPos start, FloatPoint dest) {
		boolean ret = false;
        // Walks the text codes, subtracting their sizes until the index falls inside one. With
        // sizes 5 and 3, index 6 lands on the second code, char 1.
        if (gRefWrapper.GetUnitType() == CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
            CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
            int objElemIndex = start.objectElemIndex;
            int size = gRefWrapper.GetTextCodeCount();
            boolean getTCFail = false;
            for (int i = 0; i < size; i++) {
                if (!gRefWrapper.GetTextCode(i, textcodeinfo)){
                	getTCFail = true;
                	break;
                }
                if (objElemIndex < textcodeinfo.size()) {
                	return getCharCenterPos(textcodeinfo, objElemIndex, dest);
                }
                else
                {
                	objElemIndex -= textcodeinfo.size();
                	if (objElemIndex < 0){
                		ReaderLog.e(tag, "obj elem calculation err.");
                		getTCFail = true;
                		break;
                	}
                }
            }
            // Reached when the index is past the total char count; false is returned then, and
            // also for non-text grefs or failed reads.
            if (!getTCFail){
            	// moved past the last text code without finding the element
            	ReaderLog.e(tag, "record invalid or other error");
            	ret = false;
            }
        } else {
        	ret = false;
        }
        return ret;
	}

	private boolean haveNoTextOnPage(boolean refreshIfNec) {
		if (refreshIfNec){
			refreshDataIfNec(true);
		}
		// A null stream counts as no text.
		return (mTextCodeStream==null || mTextCodeStream.isEmpty());
	}
}
