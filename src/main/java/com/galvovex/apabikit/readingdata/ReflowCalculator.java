/*
 * Maps page coordinates in reflowed text to flow positions of a structured document, and from
 * those positions to selected text and highlight rectangles. All work goes through the wrapper in
 * mStructDoc, which must be set (isReady) first; most public methods dereference it without
 * checking. Point pairs pass through getSelectionPos, which steps the end back one position;
 * getTextContent and getCapsulatedTextRects then step a copy forward again to form an exclusive
 * end. Word hits run row lookup, element lookup and word expansion, then turn the word's elements
 * back into points and reuse the same selection path.
 */
package com.galvovex.apabikit.readingdata;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.defs.ReflowWordRange;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdatacmndef.FloatSpan;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.cebx.readingdata.WordGetterForReflow;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowElemInfo;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReflowCalculator {
	/**
	 * Null until given through the constructor or setStructureDoc; isReady reports whether it is
	 * set.
	 */
	private CEBXStructureDocWrapper mStructDoc = null;
	
	public ReflowCalculator() {
	    super();
    }

	public ReflowCalculator(CEBXStructureDocWrapper structDoc) {
		mStructDoc = structDoc;
	}
	
    public void setStructureDoc(CEBXStructureDocWrapper structDoc) {
    	mStructDoc = structDoc;
    }
    
    public boolean isReady() {
    	return mStructDoc != null;
    }
    
	/**
	 * Gives the same rectangles as getCapsulatedTextRects, with end treated as inclusive.
	 */
	public ArrayList<CommonRect> getSurroundedRects(CxFlowPosition start,
			                                 CxFlowPosition end) {
		return getCapsulatedTextRects(start, end);
	}
    
    /**
     * Selects the first rowCount rows. The start point is the top-left corner of row 0, and the
     * end point is one unit inside the bottom-right corner of the last row. With rowCount 1 the
     * second bounds call is skipped, so rowRect still holds row 0 and both corners come from it.
     * Returns false with dest untouched when the wrapper is unset, rowCount is not positive, or
     * any bounds or position lookup fails.
     */
    public boolean getAllContents(int rowCount, SelectedInfo dest, boolean cleanDestIfFailed) {
    	boolean result = false;
    	if (isReady() && rowCount > 0) {
    		CommonRect rowRect = new CommonRect();
    		CxFlowPosition flowpos = new CxFlowPosition();
    		float startX;
    		float startY;
    		if (!mStructDoc.GetRowBounds(0, rowRect, flowpos)) {
    			result = false;
    			return result;
    		} else {
    			startX = rowRect.left;
    			startY = rowRect.top;
    		}

    		float endX, endY;
    		if (rowCount == 1 || (mStructDoc.GetRowBounds(rowCount - 1, rowRect, flowpos))) {
        		// Moves the corner one unit in from the right and bottom edges, so it lies inside
        		// the row's area rather than on its border.
        		endX = rowRect.right - 1;
        		endY = rowRect.bottom - 1;
    		}else {
				result = false;
    			return result;
    		}
    		
    		CxFlowPosition startFlowPos = new CxFlowPosition();
    		CxFlowPosition endFlowPos = new CxFlowPosition();
    		if (!getSelectionPos(startX,
                    startY,
                    endX,
                    endY,
                    startFlowPos,
                    endFlowPos)) {
    			result = false;
    			return result;
    		}
    		SelectedInfo tmp = new SelectedInfo(); 
    		getCapsulatedContent(startFlowPos, endFlowPos, tmp);
    		// When the content is invalid and cleanDestIfFailed is false, the invalid result is
    		// still copied to dest and true is returned.
    		if (!tmp.isValid() && cleanDestIfFailed) {
    			dest.clear();
    			result = false;
    			return result;
    		}
    		else 
    			tmp.copyTo(dest);
    		
    		result = true;
    		return result;
    	} else {
    		result = false;
    		return result;
    	}
    }

    /*
     * @brief 找点所在词，目标词的范围由from，to确定
     *        行索引从0开始
     */
    public boolean hitWord(FloatPoint pt, int rowCount, ReflowWordRange dest) {
    	// Fills dest with the hit row index, that row's element list, and the word's head, tail
    	// and half-open element range. The row's elements are fetched a second time here, because
    	// findWord passes back only the word range and the row index.
    	Range range = new Range();
    	int hitRow = findWord(mStructDoc, rowCount, pt.x, pt.y, range);
    	
    	boolean result;
    	if (hitRow == -1) {
    		result = false; 
    	} else {
    		dest.elems = getHitRowElems(mStructDoc, rowCount, hitRow);
    		fillWordRangeInfo(dest.elems, range, dest);
    		dest.rowIndex = hitRow;
    		result = true;
    	}	
    	return result;
    }
    
    /**
     * Turns the hit word into points inside its first and last elements, then reselects through
     * the flow-position path to get text and rectangles.
     */
    public boolean hitWord(FloatPoint pt, int rowCount, SelectedInfo dest) {
    	ReflowWordRange wordRange = new ReflowWordRange();
    	if (!hitWord( pt, rowCount, wordRange))
    		return false;
    	return convertWordRangeToSelectionInfo( wordRange, dest);
    }
    
    /**
     * Works like the other overloads but hands back both the element range and the resulting text
     * and rectangles.
     */
    public boolean hitWord(FloatPoint pt, int rowCount,ReflowWordRange dest1,
    		SelectedInfo dest2) {
    	if (!hitWord(pt, rowCount,dest1))
    		return false;
    	return convertWordRangeToSelectionInfo(dest1,dest2);
    }
	// 找点所在的词，返回命中行索引，未命中返回-1
	private int findWord(CEBXStructureDocWrapper structureDocWrapper,
						int rowCount,
						float x,
						float y,
						Range dest) {
		// Each stage returns -1 on failure: no row contains the point, the row has no elements,
		// the point lies left of the first visible text element, or WordGetterForReflow finds no
		// word around the element.
		CommonRect rowRect = new CommonRect();
		int hitRow = getHitRowIndex(structureDocWrapper, rowCount, x, y, rowRect);
		if (hitRow == -1) {
			return -1;
		}
		
        ArrayList<CxFlowElemInfo> elemsOfHitLine = getHitRowElems(structureDocWrapper, rowCount, hitRow);	              
        if (elemsOfHitLine == null)
        	return -1;

        int hitElemIndex = hitElement(elemsOfHitLine, x);
        if (hitElemIndex == -1)
        	return -1;
        
        Range wordRange = new Range();
        WordGetterForReflow wordGetter = new WordGetterForReflow();
        if (!wordGetter.findWord(wordRange, elemsOfHitLine, hitElemIndex))
        	return -1;
        
        // A null dest skips the copy, and only the row index is returned.
        if (dest != null)
        	wordRange.copyTo(dest);
        
        return hitRow;
	}
	
    /*
     * return checking result.
     * this function make sense only when elems contains only non-space element
     * and sorted by x-coord.
     */
    public int hitElement(ArrayList<CxFlowElemInfo> elems,
			   float x) {
		// Finds the first visible text element whose baseline x lies right of x, then steps back
		// to the last visible element before it. With elements at x 10, 20 and 30: x 25 stops at
		// index 2 and yields 1; x 35 finds none and falls back to the last index, 2; x 5 stops at
		// index 0 and yields -1.
		int foreGoingVisible = -1; //前一个可视元素
		int postPos = -1;          
		
		if (elems == null || elems.isEmpty())
			return foreGoingVisible;
		
		int n = elems.size();
		for (int i = 0; i < n; i++) {
			CxFlowElemInfo e = elems.get(i);
			if (e == null)
				continue;
			
			if (e.isTypeOfText() && e.visible && (float)e.baselinepos.xpos > x) {
				postPos = i;
				break;
			}
		}
		
		if (postPos == 0)
			return foreGoingVisible;           
		
    	int retPos;
		if (postPos == -1)
			retPos = elems.size() - 1; // 点在本行最后一个字符右
		else
		    retPos = postPos - 1;
		
		foreGoingVisible = getVisibleCharDesc(elems, retPos, 0);
		FloatSpan dest = new FloatSpan();
		if (!getCharPosition(elems, foreGoingVisible, dest, null))
            if (!dest.contains(x)) {
            	foreGoingVisible = -1;
            }
		return foreGoingVisible;
	}
    
    /*
     * @elems 本行元素
     * @index 第index个元素
     * @return dest 装得到的下标范围
     */
	private boolean getCharPosition(ArrayList<CxFlowElemInfo> elems, int index, FloatSpan dest, CommonRect rowRect) {
		// The element spans from its own x to the next element's x; the last element's right edge
		// comes from getElemRightF.
		boolean result;
		if (!isAccessValid(elems, index))
			result = false;
		else {
			dest.from = elems.get(index).getPosX(); 
			if (isAccessValid(elems, index + 1))
                dest.to = elems.get(index + 1).getPosX();
			else
				dest.to = getElemRightF(elems, index, rowRect);
			result = true;
		}
		return result;
	}

	private boolean isAccessValid(ArrayList<CxFlowElemInfo> elems, int index) {
		return  elems != null && !elems.isEmpty() && index >= 0 && index < elems.size();
	}

    // 从from到until下标查询最后一个可见元素
    // from, until在元素集合合法范围内
	private int getVisibleCharDesc(ArrayList<CxFlowElemInfo> elems, int from, int until) {
		// Scans downward with both bounds inclusive, and returns -1 if no element in the range is
		// visible.
		if (elems == null || elems.isEmpty())
			return -1;
		
		for (int here = from; here >= until; here--)
			if (elems.get(here).visible)
				return here;
		return -1;
	}

	// 返回为null时hitRow返回-1.
	private ArrayList<CxFlowElemInfo> getHitRowElems(CEBXStructureDocWrapper structureDocWrapper,
													int rowCount,
											        int hitRow) {
		// Only the row index matters here; rowRect and rowPos are scratch outputs of the wrapper
		// call.
		ArrayList<CxFlowElemInfo> list;
        if (hitRow == -1) 
        	list = null;
		else {
			CommonRect rowRect = new CommonRect();
			CxFlowPosition rowPos = new CxFlowPosition();
			list = GetRowElemInfo(structureDocWrapper, hitRow, rowRect, rowPos);	
		}       
        return list;
	}
	
    private ArrayList<CxFlowElemInfo> GetRowElemInfo(CEBXStructureDocWrapper structureDocWrapper,
			                                        int rowIndex,
			                                        CommonRect rowRect,
			                                        CxFlowPosition rowPos) {
    	ArrayList<CxFlowElemInfo> elemsOfHitLine;
		// The wrapper's list is copied into a new list before ClearFlowElemInfo is called; the
		// element objects themselves are the same references.
		elemsOfHitLine = shallowCopy(structureDocWrapper.GetRowElemInfo(rowIndex, rowRect, rowPos));
		structureDocWrapper.ClearFlowElemInfo();
		return elemsOfHitLine;
	}

	private ArrayList<CxFlowElemInfo> shallowCopy(ArrayList<CxFlowElemInfo> rowElemsInfo) {
		ArrayList<CxFlowElemInfo> ret;
		if (rowElemsInfo == null)
			ret = null;
		else {
			ret = new ArrayList<CxFlowElemInfo>();
			for (CxFlowElemInfo e : rowElemsInfo)
				ret.add(e);
		}
		return ret;
	}

	// return -1 if no row contains x,y
	private int getHitRowIndex(CEBXStructureDocWrapper structureDocWrapper,
			                   int rowCount, float x, float y,
			                   CommonRect rowRect) {
		// Returns the first row, in index order, whose bounds contain the point. Rows whose bounds
		// lookup fails are skipped, and rowRect ends up holding the last bounds read.
		int hitRow = -1;
		for (int i = 0; i < rowCount; i++) {
			if (getRowRect(structureDocWrapper, i, rowRect) && rowRect.contains(x, y)) {
				hitRow = i;
				break;	
			}
		}
		return hitRow;
	}

	private boolean getRowRect(CEBXStructureDocWrapper structureDocWrapper,
							   int row,
			                   CommonRect dest) {
		final boolean ret;
		CxFlowPosition flowpos = new CxFlowPosition();
		ret = structureDocWrapper.GetRowBounds(row, dest, flowpos);
		return ret;
	}

	private void fillPointPositions(ArrayList<CxFlowElemInfo> elemsOfHitLine,
							        int headElemIndex,
							        int tailElemIndex,
							        FloatPoint startPos,
							        FloatPoint endPos) {
		// Turns an inclusive element range into two points placed inside the head and tail
		// elements, so that mapping the points to positions lands on those elements. When the tail
		// index is not after the head, both x values come from the head element.
		CxFlowElemInfo head = elemsOfHitLine.get(headElemIndex);
		CxFlowElemInfo tail = elemsOfHitLine.get(tailElemIndex);
		startPos.y = head.getPosY();
		startPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
		endPos.y = tail.getPosY();
		if (tailElemIndex > headElemIndex)
		    endPos.x = getElemNonsideXCoord(elemsOfHitLine, tailElemIndex);
		else
			endPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
	}

	/*
	 * return a coordinate(X) where you can identify this element whether this word it belongs 
	 * to is hit. return -1 if elems is empty
	 */
	private int getElemNonsideXCoord(ArrayList<CxFlowElemInfo> elems, int elemIndex) {
		// Gives an x inside the element: its left x plus half of getElementWidth, which is itself
		// half the gap to the next element, so a quarter of that gap. Elements at 10 and 30 give a
		// width of 10 and an x of 15. A lone element gets x + 1, and the last element uses the gap
		// to its predecessor.
		if (elems == null || elems.isEmpty()) 
			return -1;
		else if (elems.size() == 1)
			return (int)elems.get(elemIndex).getPosX() + 1;
		else if (elemIndex == elems.size() - 1)
			return (int)elems.get(elemIndex).getPosX() + (getElementWidth(elems, elemIndex - 1) >> 1);
		else
		    return (int)elems.get(elemIndex).getPosX() + (getElementWidth(elems, elemIndex) >> 1);
	}
	
	/*
	 * @elems 本行元素
	 * @elemIndex 元素下标
	 * @return 该元素的浮点右侧位置
	 */
	private float getElemRightF(ArrayList<CxFlowElemInfo> elems,
			                          int elemIndex,
			                          CommonRect rowRect) {
		// For a lone element or the last element, returns the row's right edge when rowRect is
		// given, else x + 2 or x plus half the preceding width. Otherwise returns x plus half the
		// element's own width. hitElement passes a null rowRect.
		return elems.size() == 1 ? (rowRect == null ? (elems.get(elemIndex).getPosX() + 2)
				                                    : rowRect.right)
				: ((elemIndex == elems.size() - 1)
				    ? ((rowRect == null) ? (int)elems.get(elemIndex).getPosX() + (getElementWidth(elems, elemIndex - 1) >> 1) : rowRect.right)
				    :  elems.get(elemIndex).getPosX() + (getElementWidth(elems, elemIndex) >> 1));
	}
	
	/**
	 * Returns half the integer x distance between the element and its successor. A final index
	 * uses the last pair and a negative index uses the first pair; fewer than two elements give
	 * -1.
	 */
	private int getElementWidth(ArrayList<CxFlowElemInfo> elems, int elemIndex) {
		if (elems == null || elems.size() < 2)
			return -1;
		int elemIndex0,elemIndex1;
		elemIndex0 = elemIndex1 = elemIndex;
		++elemIndex1;
		if (elemIndex1 >= elems.size()) {
			elemIndex1 = elems.size() - 1;
			elemIndex0 = elemIndex1 - 1;
		} else if (elemIndex0 < 0) {
			elemIndex0 = 0;
			elemIndex1 = 1;
		}
		return ((int)elems.get(elemIndex1).getPosX() - (int)elems.get(elemIndex0).getPosX()) / 2;
	}

	private boolean convertWordRangeToSelectionInfo(ReflowWordRange wordRange, SelectedInfo dest) {
		CxFlowPosition start = new CxFlowPosition();
		CxFlowPosition end = new CxFlowPosition();
		FloatPoint startPt = new FloatPoint();
		FloatPoint endPt = new FloatPoint();
		// hitRange.to is exclusive, hence the minus one to reach the tail element.
		fillPointPositions( wordRange.elems, wordRange.hitRange.from, wordRange.hitRange.to - 1,startPt, endPt);
		if (!getSelectionPos(startPt,endPt,start, end))
			return false;
		getCapsulatedContent(start, end, dest);
		return true;
	}
	
	public void getCapsulatedContent(CxFlowPosition start,
			                  CxFlowPosition end,
			                  SelectedInfo dest) {
		dest.text = getCapsulatedText(start, end);
		dest.rects = getCapsulatedTextRects(start, end);
	}
	
	public String getCapsulatedText(CxFlowPosition start, CxFlowPosition end) {
		return getTextContent(start, end);
	}
	
	public ArrayList<CommonRect> getCapsulatedTextRects(CxFlowPosition start,
			                                     CxFlowPosition end) {
		// 结尾位置取end的后一位置
		CxFlowPosition exclusiveEnd = new CxFlowPosition(end.paraIndex, end.elemIndex);
		getNextFlowPosition(exclusiveEnd);
		
		ArrayList<CommonRect> clipRects = mStructDoc.GetElemRects(start, exclusiveEnd, 1);
		// Copied into a new list before ClearElemRect is called on the wrapper.
		ArrayList<CommonRect> ret = shallowClone(clipRects);//必须复制为输出结果
		mStructDoc.ClearElemRect();
		
		return ret;
	}

	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine,
            int headElemIndex,
            int tailElemIndex,
            ReflowWordRange dest) {
		// Stores the head and tail elements and a half-open range, so tail index 4 becomes
		// hitRange.to 5.
		dest.head = elemsOfHitLine.get(headElemIndex);
		dest.tail = elemsOfHitLine.get(tailElemIndex);
		dest.hitRange.from = headElemIndex;
		dest.hitRange.to = tailElemIndex + 1;
	}
	
	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine,
						        Range wordRange,
						        ReflowWordRange dest) {
        // Range.to is exclusive; subtracting one here and adding it back in the overload leaves
        // the range unchanged.
        fillWordRangeInfo(elemsOfHitLine, wordRange.from, wordRange.to-1, dest);
	}
	
	private ArrayList<CommonRect> shallowClone(ArrayList<CommonRect> src) {
		ArrayList<CommonRect> ret;
		if (src == null)
			ret = null;
		else {
			ret = new ArrayList<CommonRect>();
			for (CommonRect e : src)
				ret.add(e);
		}
		return ret;
	}

	public boolean getSelectedInfo(FloatPoint frontPos,
		                                 FloatPoint tailPos,
		                                 SelectedInfo dest,
		                                 boolean cleanDestIfFailed) {
		// Rejects a front point lower on the page than the tail point; x is not compared for
		// points on the same line. On failure dest is cleared only when cleanDestIfFailed is set,
		// and on success the result is built in a temporary and then copied in.
		boolean result = false;
        if (!isReady()) {
        	if (cleanDestIfFailed)
        		dest.clear();
        } else if (frontPos.y > tailPos.y) {
        	if (cleanDestIfFailed)
        		dest.clear();
        } else {
    		CxFlowPosition startFlowPos = new CxFlowPosition();
    		CxFlowPosition endFlowPos = new CxFlowPosition();
    		if (!getSelectionPos(frontPos, 
    				             tailPos, 
    				             startFlowPos, 
    				             endFlowPos)) {
    			if (cleanDestIfFailed)
    				dest.clear();
    		} else {
        		SelectedInfo tmp = new SelectedInfo();
        		tmp.text = getTextContent(startFlowPos, endFlowPos);
        		tmp.rects = getCapsulatedTextRects(startFlowPos, endFlowPos);
        		tmp.copyTo(dest);
        		result = true;
    		}
        }
        return result;
	}
	
	/**
	 * 获取选择的文字信息
	 * @param startFlowPos
	 * @param endFlowPos
	 * @return
	 */
	private String getTextContent(CxFlowPosition startFlowPos,
			               CxFlowPosition endFlowPos) {
		// Advances a copy of the inclusive end by one position to form the exclusive end that
		// GetTextContent takes; endFlowPos itself is left unchanged.
		CxFlowPosition exclusiveEnd = new CxFlowPosition(endFlowPos.paraIndex, endFlowPos.elemIndex);
		getNextFlowPosition(exclusiveEnd);
		return mStructDoc.GetTextContent(startFlowPos, exclusiveEnd);// 结尾位置取endFlowPos的后一位置
	}
	
	/**
	 * 获取选择范围的顺序坐标点
	 * @param frontPos
	 * @param tailPos
	 * @param startFlowPos
	 * @param endFlowPos
	 * @return  
	 */
	public boolean getSelectionPos(FloatPoint frontPos, 
								    FloatPoint tailPos,
								    CxFlowPosition startFlowPos,
		                            CxFlowPosition endFlowPos) {
		return getSelectionPos(frontPos.x, frontPos.y, 
				               tailPos.x, tailPos.y, 
				               startFlowPos, endFlowPos);
	}
	
	public boolean getSelectionPos( float frontPosX,
	        							float frontPosY, 
	        							float tailPosX, 
	        							float tailPosY,
	        							CxFlowPosition startFlowPos,
	        							CxFlowPosition endFlowPos) {
		// Asks the wrapper to map both points; if that fails, retries once with the tail moved one
		// unit up and left. After a successful mapping, the end is moved back one position unless
		// it equals the start or sits at the document's beginning. The result is whether the start
		// is at or before the adjusted end.
		boolean result;
		if(!mStructDoc.GetSelectionPosition(frontPosX, frontPosY, tailPosX, tailPosY, startFlowPos, endFlowPos))
		{
			// try again
			if(mStructDoc.GetSelectionPosition(frontPosX, frontPosY, tailPosX-1, tailPosY-1, startFlowPos, endFlowPos))
			{
				// normalize
				if(endFlowPos.equals(startFlowPos))
				{
					result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
					return result;
				}
				if(!endFlowPos.isDocBegin())
				{
					if(getPreviousFlowPosition(endFlowPos))
						result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
					else
					{
						ReaderLog.e("ReflowCalculator", "false returned by GetPreviousFlowPosition.");
						result = false;
					}
				}
				else
					result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
			}
			else
			{
				result = false;
			}
		}
		else
		{
			// normalize:
			if(endFlowPos.equals(startFlowPos))
			{
				result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
				return result;
			}
			if(!endFlowPos.isDocBegin())
			{
				if(getPreviousFlowPosition(endFlowPos))
					result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
				else
				{
					ReaderLog.e("ReflowCalculator", "false returned by GetPreviousFlowPosition.");
					result = false;
				}
			}
			else
				result = CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
		}
		
		return result;
	}
	
	private boolean getPreviousFlowPosition(CxFlowPosition pos) {
		return mStructDoc.GetPreviousFlowPosition(pos);
	}
	
	private boolean getNextFlowPosition(CxFlowPosition pos) {
        // At document end this returns false and leaves pos unchanged, so an exclusive end
        // computed from it equals the end itself. A failed step is logged and also returns false.
        boolean result = false; 
        if (!pos.isDocEnd()) {
        	if (!mStructDoc.GetNextFlowPosition(pos))
        		ReaderLog.e("ReflowCalculator", "false returned by GetNextFlowPosition when "
        				                   + "it is doc end, but it is told to go on...");
        	else 
        		result = true;
        }
        return result;
	}
}
