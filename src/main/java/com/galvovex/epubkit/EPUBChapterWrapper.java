package com.galvovex.epubkit;

import com.galvovex.commondef.CommonReflowPosition;

import java.io.Serializable;

/**
 * EPUB Chapter operation
 * 
 * NOTE : handle class provided
 * 
 * 1.Chapter Content Parse/Layout/Pagination
 */
public class EPUBChapterWrapper implements Serializable{
	
	// ---------------------------------------------------------------------------
	// Class Member
	// ---------------------------------------------------------------------------
	
	private static final long serialVersionUID = 2491223863112395750L;

	/**
	 * Reference to C++ object
	 */
	private long chapter;
	
	
	
	// ---------------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------------
	
	public EPUBChapterWrapper( long file ){
		// The chapter handle is stored unchecked; GetChapter only builds this with a nonzero
		// handle.
		chapter = file;
	}
	
	// ---------------------------------------------------------------------------
	// Interface Methods
	// ---------------------------------------------------------------------------
	/**
	 * retrieve chapter number of the document,chapter number start with 1
	 */
	public int GetChapterNo(){
		return nativeGetChapterNo();
	}
	
	/**
	 * retrieve page handle by pageNo(using current chapter layout)
	 * @param pageNo:page number
	 * @param layoutResult: paginate related information
	 * @return EPUBPageWrapper handle
	 */
	public EPUBPageWrapper GetPage(int pageNo, EbParseLayoutResult layoutResult){
		// A zero handle means no page, returned as null; the doc comment on AutoReleasePage asks
		// for pages to be passed to it when done.
		long pageLong = nativeGetPageByPageNo(pageNo,layoutResult);
		if(pageLong == 0){
			return null;
		} else {
			return new EPUBPageWrapper(pageLong);
		}
	}
	
	/**
	 * retrieve page by ReflowPos
	 * @param ReflowPos: position information
	 * @param layoutResult:  paginate related information
	 * @return EPUBPageWrapper Handle
	 */
	public EPUBPageWrapper GetPage(CommonReflowPosition ReflowPos, EbParseLayoutResult layoutResult){
		EPUBPageWrapper epubPageWrapper = null;
		// A null position returns null without calling native code.
		if (null != ReflowPos){	
			// Only paraIndex and elemIndex are taken from the position; its other fields are
			// ignored here.
			long pageLong = nativeGetPageByReflowPos(ReflowPos.paraIndex,ReflowPos.elemIndex, layoutResult);
			if(0 != pageLong){
				epubPageWrapper = new EPUBPageWrapper(pageLong);
			} 
		}
		return epubPageWrapper;
	}
	/**
	 *  retrieve page by ReflowPos
	 * @param nParaIndex: index in chapter
	 * @param nElemIndex: index in paragraph
	 * @param layoutResult: paginate related information
	 * @return EPUBPageWrapper Handle
	 */
	public EPUBPageWrapper GetPage(int nParaIndex, int nElemIndex, EbParseLayoutResult layoutResult){
		long pageLong = nativeGetPageByReflowPos(nParaIndex,nElemIndex, layoutResult);
		if(pageLong == 0){
			return null;
		} else {
			return new EPUBPageWrapper(pageLong);
		}
	}
	
	/**
	 * retrieve page by target
	 * @param strTarget: the position you want to locate
	 * @param layoutResult: paginate related information
	 * @return EPUBPageWrapper Handle
	 */
	public EPUBPageWrapper GetPage(String strTarget, EbParseLayoutResult layoutResult){
		EPUBPageWrapper epubPageWrapper = null;
		// A null target returns null without calling native code.
		if (null != strTarget){	
			long pageLong = nativeGetPageByTarget(strTarget,layoutResult);
			if(0 != pageLong){
				epubPageWrapper = new EPUBPageWrapper(pageLong);
			} 
		}
		return epubPageWrapper;
	}
	
	
	/**
	 * retrieve page by virtual page position
	 * @param nVirtualPagePos: virtual offset value
	 * @param layoutResult:  paginate related information
	 * @return EPUBPageWrapper Handle
	 */
	public EPUBPageWrapper GetPage(float nVirtualPagePos, EbParseLayoutResult layoutResult){
		// The float goes to nativeGetPageByPercent unchanged; no range is checked in Java.
		long pageLong = nativeGetPageByPercent(nVirtualPagePos,layoutResult);
		if(pageLong == 0){
			return null;
		} else {
			return new EPUBPageWrapper(pageLong);
		}
	}
	
	/**
	 * send a notice to free the page when finished with it
	 * @param epubPageWrapper
	 */
	public void AutoReleasePage(EPUBPageWrapper epubPageWrapper){
		 // Null is ignored. The wrapper object itself, not its handle, is handed to native code.
		 if (null != epubPageWrapper){
			nativeAutoReleasePage(epubPageWrapper);
		 }
	}
	/**
	 * clear allocated data
	 * @param bLayout
	 */
	public void Clear(boolean bLayout){
		nativeClear(bLayout);
	}
	/**
	 * get chapter title and title href
	 * @return EbChapterInfo
	 */
	public EbChapterInfo GetChapterInfo(){
		EbChapterInfo chapterInfo = new EbChapterInfo();
		// Any nonzero code means failure, and the partly filled object is dropped so callers get
		// null.
		int  reuCode = nativeGetChapterInfo(chapterInfo);
		if (0 != reuCode){
			chapterInfo = null;
		}
		return chapterInfo;
	}
	/**
	 * get flow position info
	 * @param strTarget
	 * @return EbParseFlowPosInfo
	 */
	public EbParseFlowPosInfo getFlowPosInfo(String strTarget){
		EbParseFlowPosInfo flowposInfo = null;
		if (null == strTarget){
			return  null;
		}else{
			flowposInfo = new EbParseFlowPosInfo();
			// Same rule as GetChapterInfo: 0 means success, anything else yields null.
			int reCode = nativeGetFlowPosInfo(strTarget, flowposInfo);
			if (0 != reCode){
				flowposInfo = null;
			}
			return flowposInfo;
		}
	}
	
	public int parseAndPaginate(){
		// The native result code is returned unchanged.
		return nativeParseAndPaginate();
	}
	private native int nativeGetChapterInfo(EbChapterInfo chapterInfo);
	private native int nativeGetFlowPosInfo(String strTarget,EbParseFlowPosInfo flowInfo);
	private native void nativeClear(boolean bLayout);
	private native void nativeAutoReleasePage(EPUBPageWrapper pageWrapper);
	private native long nativeGetPageByReflowPos(int nParaIndex,int nElemIndex,EbParseLayoutResult layoutResult);
	private native long nativeGetPageByPageNo(int pageNo,EbParseLayoutResult layoutResult);
	private native long nativeGetPageByTarget(String strTarget,EbParseLayoutResult layoutResult);
	private native long nativeGetPageByPercent(float nPercent, EbParseLayoutResult layoutResult);
	private native int nativeGetChapterNo();
	private native int nativeParseAndPaginate();
}
