/*
 * Wraps a native structured-document handle and exposes rendering, style settings, conversion
 * between flow and fixed positions, text extraction and search, nearly all through native methods.
 * Search, element-rectangle and row-element queries work in two steps: the Java method calls a
 * private native method, and that method passes each result back through a private add method that
 * appends it to a list held by this object. The Java method then returns that same list, or null
 * on failure. Callers get the object's own list instances, and later calls change them.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.Hyphen;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXStructureDocWrapper implements Serializable
{	
	private static final long serialVersionUID = -3359901700288108768L;
	
	/**
	 * Search status codes kept in mFindRetcode; FindText maps the native result 0 to 1, 1 to 2 and
	 * 2 to 3, and maps 3 or any other value to XEK_FLOWSEARCH_ERROR.
	 */
	public static final transient int XEK_FLOWSEARCH_SUCCESS	= 1;
	public static final transient int XEK_FLOWSEARCH_NOMATCH	= 2;
	public static final transient int XEK_FLOWSEARCH_END		= 3;
	public static final transient int XEK_FLOWSEARCH_ERROR		= 4;
	
	/**
	 * Bit flags that can be ORed together for SetUseDocumentFont; ALL is -1, so every bit is set.
	 */
	public static final transient int XEK_DOCFONTSTYLEUSAGE_NONE		= 0x00;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_FONTFACE	= 0x01;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_SIZE		= 0x02;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ITALIC		= 0x04;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_WEIGHT		= 0x08;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_COLOR		= 0x10;
	public static final transient int XEK_DOCFONTSTYLEUSAGE_ALL			= -1;
	
	/**
	 * Element-type filter for GetElemRects; ALL is -1, so every type bit is set.
	 */
	public static final transient int DK_FLOWELEMTYPE_TEXT			= 0x01;
	public static final transient int DK_FLOWELEMTYPE_IMAGE			= 0x02;
	public static final transient int DK_FLOWELEMTYPE_ALL			= -1;
	

	/**
	 * Native document handle, set only by the constructor and never read by Java code here.
	 */
	private long							mhandle;
	
	/**
	 * Filled by AddSearchResult and never cleared by FindText, so results from earlier searches
	 * stay in it until ClearSearchResult is called.
	 */
	private ArrayList<CxFlowSearchResult>	arraySearchResults;	
	private int mFindRetcode;
	
	private ArrayList<CommonRect>		arrayElemRects;
	private ArrayList<CxFlowElemInfo>	arrayFlowElemInfos;
		
	
	// native methods
	public native boolean Render(
			CommonBitmapInfoDev BitmapInfo,
			int[] Buffer,
			CxFlowRenderOption RenderOption,
			CxFlowRenderResult RenderResult);
	
	public native boolean RenderOnBitmap(
			Bitmap bitmap,
			CxFlowRenderOption RenderOption,
			CxFlowRenderResult RenderResult);
		
	public native boolean ResetStyles();
	
	public native void SetUseDocumentFont(int bitset);
	
	public native boolean SetStyles(
			String fontname,
			double fontsize,
			double parasize,
			double rowsize);
	
	public native boolean SetTextColor(int r, int g, int b, int a);
	
	public void setHyphenLanguage(Hyphen hyphen)
	{
		// hyphen must be non-null, or the getLanguage call throws.
		nativeSetHyphenLanguage(hyphen.getLanguage());
	}
	
	public native void SetLineCap(double lineCap);
	
	public native void SetParaSpacing(double paraSpacing);
	
	public native boolean IsEmpty();
	
	
	public native boolean GetFixedPosition(CxFlowPosition pos,
			CxFixedPosition fixedPos);
	
	public native long GetFixedPosition(CxFlowPosition pos,
			CxGRefElemPos refElemPos);
	
	public native boolean GetFlowPosition(long elemId,
			CxGRefElemPos refElemPos,
			CxFlowPosition flowPos);
	
	public native boolean GetFlowPosition(CxFixedPosition fixedPos,
			CxFlowPosition flowPos);
	
	public native boolean GetNextFlowPosition(CxFlowPosition pos);
	
	public native boolean GetPreviousFlowPosition(CxFlowPosition pos);
	
	public native boolean GetRowBounds(int Rownum,
			CommonRect rowrect,
			CxFlowPosition rowpos);
	
	public native boolean GetSelectionPosition(double x1,
			double y1,
			double x2,
			double y2,
			CxFlowPosition spos,
			CxFlowPosition epos);
	
	public native String GetTextContent(CxFlowPosition spos,
			CxFlowPosition epos);
	
	//ret: success - arraySearchResults, fail - null
	public ArrayList<CxFlowSearchResult> FindText(CxFlowPosition posSearch, CommonSearchOption option)
	{
		// Any matches are appended to arraySearchResults through AddSearchResult while this call
		// runs.
		int ret = XEKFindText(posSearch, option);
		switch (ret)
		{
		case 0:
			mFindRetcode = XEK_FLOWSEARCH_SUCCESS;
			// Returns the shared list, which may still hold entries from earlier searches.
			return arraySearchResults;
		case 1:
			mFindRetcode = XEK_FLOWSEARCH_NOMATCH;
			break;
		case 2:
			mFindRetcode = XEK_FLOWSEARCH_END;
			break;
		case 3:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;
		default:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			break;
		}
		
		// Only reached when there is no match, the end was reached or an error occurred;
		// GetLastFindRetcode tells these cases apart.
		return null;
	}
	
	public int GetLastFindRetcode(){
		return mFindRetcode;
	}
	
	private native int XEKFindText(CxFlowPosition posSearch, CommonSearchOption option);
	
	public CEBXStructureDocWrapper(long handle)
	{
		mhandle = handle;
				
		arraySearchResults = new ArrayList<CxFlowSearchResult>();
		// Before any search, GetLastFindRetcode reports an error.
		mFindRetcode = XEK_FLOWSEARCH_ERROR;
		
		arrayElemRects = new ArrayList<CommonRect>();
		arrayFlowElemInfos= new ArrayList<CxFlowElemInfo>();
	}
	
	// called from native code
	private void AddSearchResult(CxFlowSearchResult result){
		arraySearchResults.add(result);
	}
	
	public void ClearSearchResult(){
		arraySearchResults.clear();
	}
	
	//ret: fail - null
	public ArrayList<CommonRect> GetElemRects(CxFlowPosition posStart, CxFlowPosition posEnd, int elemType){
		// The list is cleared first so it holds only the rectangles added during this call; on
		// failure it may be partly filled even though null is returned.
		arrayElemRects.clear();
		
		if( !XEKGetElemRects(posStart, posEnd, elemType) ){
			return null;
		}else{
			return arrayElemRects;
		}
	}
	
	private native boolean XEKGetElemRects(CxFlowPosition posStart, CxFlowPosition posEnd, int elemType);
	
	// called from native code
	private void AddElemRect(CommonRect rect){
		arrayElemRects.add(rect);
	}
	
	public void ClearElemRect(){
		arrayElemRects.clear();
	}
	
	//ret: fail - null
	public ArrayList<CxFlowElemInfo> GetRowElemInfo(int rownum, CommonRect rowrect, CxFlowPosition rowpos)
	{
		// Cleared for the same reason as in GetElemRects, so each call returns only this row's
		// elements.
		arrayFlowElemInfos.clear();
		
		if( !XEKGetRowElemInfo(rownum, rowrect, rowpos) ){
			return null;
		}else{
			return arrayFlowElemInfos;
		}
	}
	
	private native boolean XEKGetRowElemInfo(int rownum, CommonRect rowrect, CxFlowPosition rowpos);
	
	// called from native code
	private void AddFlowElemInfo(CxFlowElemInfo floweleminfo){
		arrayFlowElemInfos.add(floweleminfo);
	}
	
	public void ClearFlowElemInfo(){
		arrayFlowElemInfos.clear();
	}
	
	
	private native void nativeSetHyphenLanguage(int language);
}
