/*
 * Wraps a native page handle and forwards text search, page-box and rendering requests to native
 * methods. A search runs in native code, which adds each hit through AddSearchResult into a list
 * owned by this object; FindTextInPage then maps the native return code, stores it for
 * GetLastFindRetcode and returns that list on success. Hits build up across searches until
 * ClearSearchResult empties the list, so callers who want only fresh hits clear it before
 * searching again.
 */
package com.galvovex.epubkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;

public class EPUBPageWrapper implements Serializable {
	
	// ---------------------------------------------------------------------------
	// Search Result Code Define
	// ---------------------------------------------------------------------------
	
	public static final transient int XEK_FIND_SUCCESS = 1;
	public static final transient int XEK_FIND_NOMATCHWORD = 2;
	public static final transient int XEK_FIND_USERSTOP = 3;
	public static final transient int XEK_FIND_ERROR = 4;
	/**
	 * Page box kinds passed as PageboxType to GetPageBox, valued 0 to 3.
	 */
	public static final transient int XEK_PAGEBOX_PHYSICALBOX		= 0;
	public static final transient int XEK_PAGEBOX_APPLICATIONBOX	= 1;
	public static final transient int XEK_PAGEBOX_CONTENTBOX		= 2;
	public static final transient int XEK_PAGEBOX_BLEEDBOX			= 3;
	
	// ---------------------------------------------------------------------------
	// Class Member
	// ---------------------------------------------------------------------------
	
	private static final long serialVersionUID = -3554081066570861609L;

	/**
	 * Reference to C++ object
	 */
	private long page;
	/**
	 * Holds XEK_FIND_ERROR until the first FindTextInPage call sets it.
	 */
	private int nFindRetcode;
	/**
	 * Filled only through AddSearchResult and emptied only by ClearSearchResult; every successful
	 * search returns this same instance.
	 */
	private ArrayList<CommonSearchResult> arraySearchResults;
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	
	public EPUBPageWrapper( long handle ){
		this.page = handle;
		arraySearchResults = new ArrayList<CommonSearchResult>();
		nFindRetcode = XEK_FIND_ERROR;
	}
	
	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	
	/**
	 * find some key word in the page
	 * @param searchOption: search settings
	 * @return the collected search results on success, otherwise null
	 */
	public ArrayList<CommonSearchResult> FindTextInPage( CommonSearchOption searchOption){
		// Hits are appended to arraySearchResults during this call, before its code is inspected.
		int nCode = nativeFindTextInPage(searchOption);
		switch(nCode){
		case EPUBPageWrapper.XEK_FIND_SUCCESS:
			nFindRetcode = XEK_FIND_SUCCESS;
			// The live list is returned, not a copy, so a later ClearSearchResult or search
			// changes what the caller holds.
			return arraySearchResults;
		case EPUBPageWrapper.XEK_FIND_NOMATCHWORD:
			nFindRetcode = XEK_FIND_NOMATCHWORD;
			return null;
		case EPUBPageWrapper.XEK_FIND_USERSTOP:
			nFindRetcode = XEK_FIND_USERSTOP;
			return null;
		case EPUBPageWrapper.XEK_FIND_ERROR:
			nFindRetcode = XEK_FIND_ERROR;
			return null;
		// Any code outside 1 to 4, such as 0 or 7, is recorded as XEK_FIND_ERROR.
		default:
			nFindRetcode = XEK_FIND_ERROR;
			return null;
		}
	}
	/**
	 * Get the last find operation's result code
	 */
	public int GetLastFindRetcode(){
		return nFindRetcode;
	}
	// called from native code while searching
	private void AddSearchResult(CommonSearchResult searchResult){
		// Appends with no duplicate check, so a hit reported twice appears twice.
		arraySearchResults.add(searchResult);
	}
	/**
	 * clear the collected search results
	 */
	public void ClearSearchResult(){
		arraySearchResults.clear();
	}
	/**
	 * Get the PageBox Range info of the page.
	 * @param PageboxType: virtual pageBox range
	 * @return page box, or null on failure
	 */
	public CommonRect GetPageBox(int PageboxType){
		CommonRect pageRect = new CommonRect();
		// The native call fills pageRect in place and reports whether it succeeded; on false the
		// rect is dropped and null is returned.
		boolean bRect = nativeGetPageBox(PageboxType,pageRect);
		if (!bRect){
			pageRect = null;
		}
		return pageRect;

	}

	/**
	 * render the page into a pixel buffer
	 */
	public boolean RenderPage(CommonBitmapInfoDev infodev, int[] imagePixel, int nPageNum, int background_color, 
							CommonRect rcPageInControl, double nZoomLevel, double dRotateDegree, double dShiftX, long bDisplayCodes){
		// Every argument goes unchanged to native code, and its boolean result is returned.
		return nativeRenderPage(infodev,imagePixel, nPageNum,background_color, rcPageInControl, nZoomLevel, dRotateDegree,dShiftX, bDisplayCodes);
	}
	public boolean RenderPageOnBitmap(Bitmap bitmap,int nPageNum,int background_color,CommonRect rcPageInControl,double nZoomLevel,double dRotateDegree, 
					double dShiftX, long bDisplayCodes){
		// Same pass-through as RenderPage, but the target is an Android Bitmap instead of an int
		// array.
		return nativeRenderPageOnBitmap(bitmap,nPageNum,background_color,rcPageInControl,nZoomLevel, dRotateDegree, dShiftX,bDisplayCodes);
				
	}
	private native boolean nativeRenderPage(CommonBitmapInfoDev infodev,int[] imagePixel, int nPageNum, int background_color,
			CommonRect rcPageInControl, double nZoomLevel, double dRotateDegree, double dShiftX, long bDisplayCodes);
	private native int nativeFindTextInPage(CommonSearchOption searchOption);
	private native boolean nativeRenderPageOnBitmap(Bitmap bitmap,int nPageNum,int background_color,CommonRect rcPageInControl,double nZoomLevel,double dRotateDegree, 
			double dShiftX, long bDisplayCodes);
	private native boolean nativeGetPageBox(int PageboxType,CommonRect pageRect);



};
