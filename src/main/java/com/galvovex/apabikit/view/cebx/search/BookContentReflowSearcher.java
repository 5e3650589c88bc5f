/*
 * Runs a paragraph-by-paragraph text search over a reflowable document through
 * CEBXStructureDocWrapper. It starts at a given flow position and wraps to paragraph 0 once the
 * kernel reports the document end. It stops after the starting paragraph has been searched again.
 * initialize must run first. searchOneParagraph advances the shared cursor state, and
 * searchUntilOneResultIsGot repeats it until the held result list grows or the search is over.
 * getNext, getPrevious and getCurrent walk that list through mCurResultIndex, searching further on
 * demand, and getSearchResultRect turns the current hit into rectangles.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.util.Log;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;

import java.util.ArrayList;

public class BookContentReflowSearcher {
	/**
	 * Outcome of the latest searchOneParagraph call, read through getLastErrorOfSearchOnePara;
	 * FOUND is the only success value.
	 */
	public enum ErrorCodeForSearchOnePara { 
		NOTREADYFORSEARCH,
		NORESULT,
		UNEXPECTEDVALUE,
		SEARCHOVER,
		INCONSISTANTDATASTATUS,
		OTHERS,
		FOUND,
	}
	static final String ERROR_TAG = "BookContentReflowSearcherError" ;
	
	/**
	 * onSuccess replaces this with each list the kernel returns and counts new hits only when the
	 * new list is longer, so each list is treated as holding all hits so far.
	 */
	private ArrayList<CxFlowSearchResult> mResultList = null  ;
	/**
	 * Index of the current hit; 0 is also used while the list is empty, which isValidIndex
	 * accepts.
	 */
	private int mCurResultIndex = 0  ;
	private CEBXStructureDocWrapper mStructureDoc = null ;
	
	private boolean mIsSearchEnd = false;
	
	private CxFlowPosition mInitSearchPos = null ;
	private CommonSearchOption   mSearchOption = null ;
	
	/**
	 * Until getNext hands out the first hit, getNext returns entry 0 without advancing
	 * mCurResultIndex.
	 */
	private boolean                mFirstResultTakenOut= false ;
	private boolean                mFirstPosNotSearched = true ;
	/**
	 * Set when the kernel reports the document end; from then on paragraphs run from 0 back up to
	 * the starting paragraph.
	 */
	private boolean                mEndReturnedByKernel = false ;
	private CxFlowPosition         mNextSearchPos = new CxFlowPosition() ;
	
	private boolean mShowTestInfo = false ; //enables debug logging of rect coordinates
	private ErrorCodeForSearchOnePara mLastErrorOfSearch=ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
	
	public BookContentReflowSearcher(CEBXStructureDocWrapper docWrapper) {
		mStructureDoc = docWrapper;
	}
	
	/**
	 * Resets the search state for a new search from initPosition, which must be non-null, and
	 * clears the document's stored results and element rects. Returns false when no document
	 * wrapper was given. mResultList is not cleared here; leftover entries are only logged, and
	 * releaseResourceAfterUsing is what empties it.
	 */
	public boolean initialize(CxFlowPosition initPosition, CommonSearchOption searchOption) {
		boolean  initializeOK = true ;
		
		mInitSearchPos = initPosition ;
		// Copies the fields instead of sharing the object, because the end check and repeat
		// trimming compare against mInitSearchPos while mNextSearchPos is advanced.
		mNextSearchPos.elemIndex = mInitSearchPos.elemIndex;
		mNextSearchPos.paraIndex = mInitSearchPos.paraIndex;
		
		mSearchOption = searchOption ;
		
		mIsSearchEnd = false ;
		
		mFirstResultTakenOut = false ;
		mCurResultIndex = 0 ;
		
		mFirstPosNotSearched = true ;
		mEndReturnedByKernel = false ;
		
		if(mStructureDoc != null) {
			mStructureDoc.ClearSearchResult();
			mStructureDoc.ClearElemRect() ;
			
			warningIfNotNullOrEmpty(mResultList) ;
		}else {
			warningIfNotNullOrEmpty(mResultList) ;
			initializeOK = false ;
		}
		return initializeOK;
	}
	
	public void releaseResourceAfterUsing() {
		if(mResultList != null) { 
			mResultList.clear() ;
		}
		if( mStructureDoc != null ) {
			mStructureDoc.ClearSearchResult() ;
			mStructureDoc.ClearElemRect() ;
			warningIfNotNullOrEmpty(mResultList) ;
		}
	}
	
	public boolean isReadyForSearch() {
		return mInitSearchPos!=null && mSearchOption != null && mStructureDoc != null ;
	}

	/**
	 * Calls searchOneParagraph until one call reports a longer result list (true) or the search is
	 * marked over (false); the loop has only those two exits.
	 */
	public boolean searchUntilOneResultIsGot(){
		boolean stopForOneResult = false ; 
		
		if(!isReadyForSearch()) {
			Log.e(ERROR_TAG , "not ready to search!") ;
		}else if(isSearchOver()) {
			//nothing found
		}else {
			do {
				if(isSearchOver()) {
					//nothing found
					break ;
				}else if(searchOneParagraph()) {
					stopForOneResult = true ;
					break ;
				}else {
					//next paragraph
				}
			}while(true) ;
		}
		return stopForOneResult;
	}
	
	public ErrorCodeForSearchOnePara getLastErrorOfSearchOnePara() {
		return mLastErrorOfSearch ;
	}
	
	/**
	 * Searches the paragraph chosen by getNextSearchPos and returns true only when the kernel's
	 * list grew. Example with the start at paragraph 5: paragraphs 5, 6, … are searched until the
	 * kernel reports the end, then 0 through 5, and the call that would search 6 marks the search
	 * over instead.
	 */
	public boolean searchOneParagraph(){
		boolean hasNewResult = false ;
		
		if(!isReadyForSearch()) {
			Log.e(ERROR_TAG, "not ready to search!") ;
			mLastErrorOfSearch=ErrorCodeForSearchOnePara.NOTREADYFORSEARCH;
		}else if(isSearchOver()) {
			//nothing found
		}else {
			CxFlowPosition curSearchPos = getNextSearchPos();
			// Past the starting paragraph after the wrap, the whole document has been covered; the
			// starting paragraph itself is searched again so hits before the initial element are
			// found.
			if(mEndReturnedByKernel && curSearchPos.paraIndex > mInitSearchPos.paraIndex) {
				mIsSearchEnd = true;
				mLastErrorOfSearch=ErrorCodeForSearchOnePara.SEARCHOVER;
				return hasNewResult;
			}
			
			int					   nLenBeforeSearch = 0;
			if(mResultList !=null) {
				nLenBeforeSearch = mResultList.size() ;
			}
			ArrayList<CxFlowSearchResult> aResult = mStructureDoc.FindText(curSearchPos, mSearchOption);	
			
			int retCodeOfSearch = mStructureDoc.GetLastFindRetcode() ;
			//kernel return codes: 1 found, 2 not found, 3 end reached, 4 error
			switch(retCodeOfSearch) {
				case 4:
					Log.e(ERROR_TAG, "Search Error in Kernel.") ;
					mLastErrorOfSearch=ErrorCodeForSearchOnePara.OTHERS;
					break ;
				case 2:
					mLastErrorOfSearch=ErrorCodeForSearchOnePara.NORESULT;
					break ;
				case 1:
					hasNewResult=onSuccess(curSearchPos, nLenBeforeSearch,
							aResult);
					break;
				case 3:
					mEndReturnedByKernel = true;
					// -1 makes the next increment in getNextSearchPos restart at paragraph 0.
					mNextSearchPos.paraIndex = -1 ;
					mLastErrorOfSearch=ErrorCodeForSearchOnePara.NORESULT;
					break ;
				default:
					Log.e(ERROR_TAG, "expected value returned by kernel search API!") ;
					mLastErrorOfSearch=ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
					break ;
			}
		}
		
		return hasNewResult;
	}

	/**
	 * Stores the kernel list, trims repeats when this is the starting paragraph searched again
	 * after the wrap, and reports new hits only if the list got longer. A null or empty list under
	 * a found code leaves mResultList untouched and sets INCONSISTANTDATASTATUS.
	 */
	private boolean onSuccess(CxFlowPosition curSearchPos,
			int nLenBeforeSearch, ArrayList<CxFlowSearchResult> aResult) {
		boolean hasNewResult;
		if(aResult == null || aResult.isEmpty()) {
			warningIfNullOrEmpty(aResult) ;
			hasNewResult = false;
			mLastErrorOfSearch=ErrorCodeForSearchOnePara.INCONSISTANTDATASTATUS;
		}else {
			//搜索到了一些结果aResult
			Log.i("count of reflow search result", Integer.toString(aResult.size()));
			mResultList = aResult;
			if(mEndReturnedByKernel && curSearchPos.paraIndex == mInitSearchPos.paraIndex) {
				removeRepeatedResults( );
			}
			Log.i("count of reflow search result after repeate removed" , Integer.toString(aResult.size())) ;
			if(mResultList.isEmpty()) {
				Log.e(ERROR_TAG,"program error in removeRepeatedResults!") ;
			}
			
			int nLenAfterSearchAndRemoved= mResultList.size() ;
			// Equal length means this paragraph added nothing, for example when only repeats were
			// trimmed away.
			if(nLenAfterSearchAndRemoved < nLenBeforeSearch) {
				mLastErrorOfSearch=ErrorCodeForSearchOnePara.UNEXPECTEDVALUE;
				hasNewResult = false;
				Log.e(ERROR_TAG , "logical error or kernel data error!") ;
			}else if (nLenAfterSearchAndRemoved == nLenBeforeSearch) {
				hasNewResult = false;
				mLastErrorOfSearch=ErrorCodeForSearchOnePara.NORESULT;
			}else {
				hasNewResult = true;
				mLastErrorOfSearch=ErrorCodeForSearchOnePara.FOUND;
			}
		}
		
		return hasNewResult;
	}
	
	/**
	 * True only when the search is over with no hits. With no hits yet and the search still
	 * running, it first searches until one hit appears or the search ends, so the call can scan
	 * the whole document.
	 */
	public boolean isNothingCanFound() {
		boolean b=false;
		if(isSearchOver() && isEmptyResultSoFar() ) {
			b=true;
		}else if( !isEmptyResultSoFar() ) {
			b=false;
		}else  {
			  boolean beResultGot = searchUntilOneResultIsGot();
			  
			  if(beResultGot == isEmptyResultSoFar()) {
				  Log.e(ERROR_TAG, "logical error 5!") ;
			  }
			  
			  b=isEmptyResultSoFar();
		}
		
  			return b;
	}
	
	public boolean isEmptyResultSoFar() {
		return mResultList==null || mResultList.isEmpty();
	}
	
	/**
	 * Answers without searching: before the first getNext any held hit counts, afterwards only an
	 * entry after mCurResultIndex.
	 */
	public boolean haveNextSofar() {
		boolean have = false ;
		
		if(!isEmptyResultSoFar()) {
			if(isValidIndex()) {
				if(!mFirstResultTakenOut) {
					if(!mResultList.isEmpty()) {
						have = true ;
					}
				}
				else if(mCurResultIndex < 0 || mCurResultIndex >= (mResultList.size() -1 ) ) {
					have = false ;
				}else {
					have = true ;
				}
			}else {
				Log.e(ERROR_TAG, "invalid index, in haveNextSofar") ;
			}
		}
		
		return have ;
	}
	
	/**
	 * Unlike haveNextSofar, searches more paragraphs while the current hit is the last one held.
	 * Example: 3 hits held at index 2; searching continues, and once the list grows to 5 it
	 * returns true.
	 */
	public boolean haveNext() {
		boolean haveNext = false ;
	
		while(isValidIndex()) {
			if(!isEmptyResultSoFar() && mCurResultIndex < (mResultList.size() - 1)) {
				haveNext = true ;
				break ;
			}else {
				if(!isSearchOver()) {
					searchUntilOneResultIsGot() ;
				}else {
					if(!isEmptyResultSoFar() && mCurResultIndex < (mResultList.size() - 1)) {
						haveNext = true ;
					}else {
						haveNext = false ;
					}
					break ;
				}
			}
		}
		
	    if(!isValidIndex()) {
	    	Log.e(ERROR_TAG, "invalid index , error in haveNext!") ;
	    }
		
		return haveNext ;
	}
	
	public boolean havePrevious() {
		boolean havePrevious = false ;
		
		if(!isEmptyResultSoFar() && mCurResultIndex != 0 && mResultList.size() > 1) {
			havePrevious = true ;
		}
		
		return havePrevious ;
	}
	
	/**
	 * The first call returns entry 0, searching first if nothing is held, and leaves the index at
	 * 0; later calls advance the index by one, searching through haveNext when needed. Returns
	 * null when no further hit exists.
	 */
	public CxFlowSearchResult getNext() {
		CxFlowSearchResult result = null ; 
		
		if(!mFirstResultTakenOut) {
			if(isEmptyResultSoFar()) {
				searchUntilOneResultIsGot() ;
			}
			
			mFirstResultTakenOut = true ;
			result = getFirst() ;
		}else {
		
		  if(!haveNext()) {
			  //nothing more
		  }else {
			  if(mCurResultIndex < 0 || mCurResultIndex >= (mResultList.size() - 1)  ) {
				  //let the caller to check
			  }else {
				  mCurResultIndex ++ ;
				  result = mResultList.get(mCurResultIndex) ;
			  }
		  }
		}
		
		return  result ;
	}
	
	public  CxFlowSearchResult getPrevious() {
		CxFlowSearchResult result = null ; 
		
		if(!havePrevious()) {
			//no previous result
		}else {
			mCurResultIndex-- ;
			
			result = mResultList.get(mCurResultIndex) ;
		}
		
		return  result ;
	}
	
	public CxFlowSearchResult getCurrent() {
		CxFlowSearchResult current = null ; 
		
		if(!isEmptyResultSoFar() && isValidIndex()) {
			current = mResultList.get(mCurResultIndex) ;
		}
		
		return  current ;
	}
	
	public ArrayList<CommonRect> getSearchResultRect() {
		ArrayList<CommonRect> latest = null ; 
		
		if(mStructureDoc == null) {
			warningIfNull(mStructureDoc) ;
		}else {
			CxFlowSearchResult searchResult = getCurrent() ;
			if(searchResult==null) {
				Log.e(ERROR_TAG, "probably my fault! getCurrent") ;
			}else {
				ArrayList<CommonRect> allRects = mStructureDoc.GetElemRects(searchResult.posstart, searchResult.posend, -1) ;
				
				int countOfLatestRects = 0 ;
				
				if(allRects != null) {
					countOfLatestRects = allRects.size() ;
				}
				
				if(countOfLatestRects <= 0) {
					Log.e(ERROR_TAG, "no rects !") ;
				}else {
					if(allRects == null ) {
						warningIfNull(allRects) ;
					}else {
						int todo= allRects.size() - countOfLatestRects ;
						if(todo < 0) {
							Log.e(ERROR_TAG, "rect num not right! do I clear the rects ? ") ;
						}else{
							int i = 0 ;
							
							latest = new ArrayList<CommonRect>() ;
							
							for(i = 0 ; i < countOfLatestRects ; i++) {
								CommonRect cxRect = allRects.get( i + todo) ;
								warningIfNull(cxRect) ;
								
								latest.add(cxRect) ;
								
								if(mShowTestInfo && countOfLatestRects == 2) {
									String debugInfo = String.format("left %f , top %f ", cxRect.left,cxRect.top);
									Log.i("CxRect", debugInfo) ;
								}
							}
							
							warningIfNullOrEmpty(latest) ;
						}
					}
				}
			}
		}
		
		return  latest ;
	}
	
	private void warningIfNullOrEmpty(ArrayList<?> array) {
		if(array == null || array.isEmpty()) {
			Log.e(ERROR_TAG, "program error!warningIfNullOrEmpty") ;
		}
	}
	
	private void warningIfNotNullOrEmpty(ArrayList<?> array) {
		if(array != null && !array.isEmpty()) {
			Log.e(ERROR_TAG, "program error!warningIfNotNullOrEmpty") ; 
		}
	}
	
	private  void warningIfNull(Object obj) {
		if(obj == null) {
			Log.e(ERROR_TAG, "null pointer!warningIfNull") ;
		}
	}
	
	private boolean isSearchOver() {
		return mIsSearchEnd;
	}
	
	private CxFlowSearchResult  getFirst() {
		CxFlowSearchResult result = null ;
		
		boolean isNothingCanFound = isNothingCanFound() ;
		if(isNothingCanFound) {
			//no result
		}else {
			result = mResultList.get(0) ;
		}
		
		return  result ;
	}

	/**
	 * The first call returns mInitSearchPos so the search begins at the initial element; each
	 * later call moves the shared cursor to element 0 of the next paragraph and returns that same
	 * object.
	 */
	private CxFlowPosition getNextSearchPos() { 
		CxFlowPosition nextSearchPos = null ;
		if(mFirstPosNotSearched) {
			nextSearchPos = mInitSearchPos ;
			mFirstPosNotSearched = false ;
		}else {
			if(mNextSearchPos.elemIndex != 0) {
				mNextSearchPos.elemIndex = 0 ;
			}
			mNextSearchPos.paraIndex++ ;
			nextSearchPos = mNextSearchPos ;
		}
		
		return nextSearchPos ;
	}

	/**
	 * Drops hits already found on the first pass when the starting paragraph is searched again. A
	 * list of two equal halves loses its second half; otherwise trailing hits at or after the
	 * initial element are removed. Example, start at paragraph 5 element 3: [p2 e0, p5 e3, p5 e7]
	 * becomes [p2 e0].
	 */
	private void removeRepeatedResults() {

		if(mResultList == null || mResultList.isEmpty() ) {
			//nothing to remove
		}else{
			// Trimming happens only when the last hit starts in the starting paragraph.
			if(mResultList.get(mResultList.size() - 1).posstart.paraIndex != mInitSearchPos.paraIndex)
			{
			
			}else {
				if(isTheSpecialOccasion(mResultList)) {
					
					 // Example: 6 hits whose entries 0–2 match entries 3–5 are cut to the first 3.
					 int halfSize = mResultList.size()/2 ;
					  
					 while(mResultList.size() > halfSize ) {
						 mResultList.remove(mResultList.size() - 1) ;
					 }
				}else {
					  int i= mResultList.size() - 1;
					  CxFlowSearchResult searchResult = mResultList.get(i) ;
					  
					  boolean dropReapted = false ;
					  // Walks back while the hit is a repeat; i stops at the last non-repeat or at
					  // 0.
					  while(i > 0 && searchResult.posstart.paraIndex == mInitSearchPos.paraIndex && searchResult.posstart.elemIndex >= mInitSearchPos.elemIndex) {
						  i-- ;
						  searchResult = mResultList.get(i) ;
						  
						  dropReapted = true ;
					  }
					  
					  if(dropReapted) {
						  // When the walk reaches index 0 and entry 0 is itself a repeat, the whole
						  // list is cleared, entry 0 included.
						  if( 0 >= i && searchResult.posstart.paraIndex == mInitSearchPos.paraIndex && searchResult.posstart.elemIndex >= mInitSearchPos.elemIndex) {
							  mResultList.clear() ;
						  }
						  while(mResultList.size() > ( i+ 1) ) {
							  mResultList.remove(mResultList.size() - 1) ;
						  }
					  }
				}
				
			}
		
		}
	}
	
	/**
	 * True when the length is even and each entry i matches entry i + size/2 in start paragraph,
	 * start element and end element; odd lengths always give false.
	 */
	private boolean isTheSpecialOccasion(ArrayList<CxFlowSearchResult> resultList) {		 
		boolean isSpecialOccasion = false ;
		
		if(resultList.size()%2 != 0 ) {
			isSpecialOccasion = false ;
			
		}else {
			int halfSize = resultList.size()/2 ;
			
			int i = 0 ;
			for(i = 0 ; i < halfSize; i++ ) {
				CxFlowSearchResult result1 = resultList.get(i) ;
				CxFlowSearchResult result2 = resultList.get(i + halfSize) ;
				
				if(result1.posstart.paraIndex != result2.posstart.paraIndex 
						|| result1.posstart.elemIndex != result2.posstart.elemIndex
						|| result1.posend.elemIndex != result2.posend.elemIndex) {
					return false;
				}
			}
			
			isSpecialOccasion = true ;
		}
		
		return isSpecialOccasion ;
	}
	
	/**
	 * Index 0 is valid for an empty or null list; otherwise it must lie inside the list.
	 */
	private boolean isValidIndex() {
		return (mCurResultIndex ==0 && isEmptyResultSoFar()) || (mCurResultIndex >= 0 && mCurResultIndex< mResultList.size());
	}
	
	public boolean isSearchDone() {
		return isSearchOver() ;
	}
	
	/**
	 * Converts mNextSearchPos to a fixed-layout page number: the initial paragraph before any
	 * advance, the paragraph last moved to afterwards, and paraIndex -1 right after the kernel
	 * end. Throws when there is no document or the conversion fails.
	 */
	public long getSearchingPage() throws Exception {
		long pageNO = -1;
		
		if(mStructureDoc==null) {
			throw new Exception("Doc not ready");
		}else if(mNextSearchPos==null) {
			throw new Exception("run time error");
		}else{
			CxFixedPosition fixedPos = new CxFixedPosition();
			boolean getOK = mStructureDoc.GetFixedPosition(mNextSearchPos, fixedPos); 
			if(getOK) {
				pageNO = fixedPos.pagenum;
			}else {
				Log.w("Warning","conversion failed, from reflow info to fixed info!");
				throw new Exception("conversion from flow pos to fixed pos failed!");
			}			
		}
		
		return pageNO;
	}
}
