/*
 * Wraps one opened document's native handles, the document and an optional structure document, and
 * forwards page, outline, search, rendering, authority and save requests to native methods. Page
 * wrappers are cached in a vector sized at construction from the page count, with slot i holding
 * page i+1, and each GetPage refreshes the cached wrapper's native page handle. Search hits go
 * into one list shared by every FindTextInPage call. That method returns the list only on success
 * and records the outcome for GetLastFindRetcode, and nothing but ClearSearchResult empties the
 * list.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CEBXDocWrapper implements Serializable {
	private static final long serialVersionUID = 8612365785736851184L;
	public static final transient int XEK_RIGHT_NONE = 0;
	public static final transient int XEK_RIGHT_USER = 10;
	public static final transient int XEK_RIGHT_ADMIN = 99;
	public static final transient int XEK_RIGHT_DRM = 50;

	public static final transient int XEK_CHARSET_ANSI = 0;
	public static final transient int XEK_CHARSET_BIG5 = 136;
	public static final transient int XEK_CHARSET_GB = 134;
	public static final transient int XEK_CHARSET_JOHAB = 130;
	public static final transient int XEK_CHARSET_SHITJIS = 128;

	public static final transient int DK_SMOOTH_NONE = 0;
	public static final transient int DK_SMOOTH_IMAGE = 2;
	public static final transient int DK_SMOOTH_GRAPH = 4;
	public static final transient int DK_SMOOTH_TEXT = 8;

	public static final transient int XEK_PAGEBOX_PHYSICALBOX = 0;
	public static final transient int XEK_PAGEBOX_APPLICATIONBOX = 1;
	public static final transient int XEK_PAGEBOX_CONTENTBOX = 2;
	public static final transient int XEK_PAGEBOX_BLEEDBOX = 3;

	/**
	 * Search outcome codes checked against XEKFindTextInPage's result; 4 (error) is also
	 * nFindRetcode's starting value and the fallback for any unlisted code.
	 */
	public static final transient int XEK_FIND_ERROR = 4;
	public static final transient int XEK_FIND_SUCCESS = 1;
	public static final transient int XEK_FIND_NOMATCHWORD = 2;
	public static final transient int XEK_FIND_USERSTOP = 3;

	private long mXEKDoc;
	private long mXEKStructureDoc;
	/**
	 * Outcome of the most recent FindTextInPage call; it reads XEK_FIND_ERROR until a search has
	 * run.
	 */
	private int nFindRetcode;

	/**
	 * Filled through AddSearchResult and returned as the same object on each successful search, so
	 * hits from earlier pages stay in it until ClearSearchResult is called.
	 */
	private ArrayList<CommonSearchResult> arraySearchResults;
	private CEBXStructureDocWrapper mStructureDocWrapper;
	/**
	 * Page-wrapper cache in which slot i belongs to page i+1; slots start null and GetPage fills
	 * them on first use.
	 */
	private Vector<CEBXPageWrapper> mPageVector;
	
	public CEBXDocWrapper(long dochandle,long structuredochandle) {
		this.mXEKDoc = dochandle;
		this.mXEKStructureDoc = structuredochandle;
		mStructureDocWrapper = null;
		arraySearchResults = new ArrayList<CommonSearchResult>();
		mPageVector = new Vector<CEBXPageWrapper>();
		// setSize pads the vector with nulls up to the page count, which becomes GetPage's valid
		// range; a count of 0 puts every page number out of range. This runs after both handles
		// are stored above.
		mPageVector.setSize(GetPageCount());
		nFindRetcode = XEK_FIND_ERROR;
	}
	public void SetXEKDoc(long handle) {
		mXEKDoc = handle;
	}
	public void SetXEKStructureDoc(long handle) {
		mXEKStructureDoc = handle;
	}
	
	public long GetXEKDoc() {
		return mXEKDoc;
	}

	/**
	 * A zero structure handle means no structure document, and null is returned. Otherwise the
	 * wrapper is created once and reused, so a later SetXEKStructureDoc does not replace a wrapper
	 * that already exists.
	 */
	public CEBXStructureDocWrapper GetStructureDoc() {
		if (mXEKStructureDoc == 0) {
			return null;
		}
		else {
			if (mStructureDocWrapper==null)
				mStructureDocWrapper = new CEBXStructureDocWrapper(mXEKStructureDoc);
			return mStructureDocWrapper;
		}
	}

	/**
	 * Unlike pages, each call builds a new outline wrapper; a zero native handle yields null.
	 */
	public CEBXOutlineWrapper GetOutline() {
		long hOutLine = GetXEKOutline();
		if (hOutLine!=0) {
			return new CEBXOutlineWrapper(hOutLine);
		}
		return null;
	}

	public CEBXPageWrapper GetPage(int pagenum) {
		CEBXPageWrapper pPage = null;
		
		// Page numbers are one-based: page 1 maps to slot 0, and for a 10-page document only 1 to
		// 10 pass. Any other number returns null without a native call.
		if (mPageVector!=null&&(pagenum-1)>=0&&(pagenum-1)<mPageVector.size()) {
			// A cached wrapper is reused, but its native page handle is fetched again on every
			// call, so the same object comes back holding a freshly fetched handle.
			if (mPageVector.get(pagenum-1)!=null)
				pPage = mPageVector.get(pagenum-1);
			else {
				pPage = new CEBXPageWrapper();
				
				//添加到数组中
				mPageVector.set(pagenum-1, pPage);
			}
			
			//设置页
			pPage.SetXEKPage(GetXEKPage(pagenum));
		}

		return pPage;
	}

	/**
	 * This only releases on the native side; the cached wrapper in mPageVector keeps its old
	 * handle until GetPage is called for that page again.
	 */
	public void ReleasePage(int pagenum) {		
		ReleaseXEKPage(pagenum);
	}

	/**
	 * 查找单页内容
	 * 
	 * @param pagenum
	 * @param pSearchOption
	 * @return
	 */
	public ArrayList<CommonSearchResult> FindTextInPage(int pagenum,CommonSearchOption pSearchOption) {
		int nret = XEKFindTextInPage(pagenum, pSearchOption);

		// Copies the native code into nFindRetcode. Only XEK_FIND_SUCCESS returns the shared
		// result list; every other outcome returns null, and unknown codes are recorded as
		// XEK_FIND_ERROR.
		switch (nret) {
		case XEK_FIND_ERROR:
			nFindRetcode = XEK_FIND_ERROR;
			break;
		case XEK_FIND_SUCCESS:
			nFindRetcode = XEK_FIND_SUCCESS;
			return arraySearchResults;
		case XEK_FIND_NOMATCHWORD:
			nFindRetcode = XEK_FIND_NOMATCHWORD;
			break;
		case XEK_FIND_USERSTOP:
			nFindRetcode = XEK_FIND_USERSTOP;
			break;
		default:
			nFindRetcode = XEK_FIND_ERROR;
			break;
		}

		return null;
	}

	/**
	 * 获得最后一次查找的返回码
	 * 
	 * @return
	 */
	public int GetLastFindRetcode() {
		return nFindRetcode;
	}

	/**
	 * Appends one hit to the list that FindTextInPage hands back on success.
	 */
	private void AddSearchResult(CommonSearchResult searchresult) {
		arraySearchResults.add(searchresult);
	}

	/**
	 * 清除查找结果
	 */
	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

	public int getAuthority() {
		return nativeGetAuthority();
	}

	public int identifyAuthority(String password) {
		return nativeIdentifyAuthority(password);
	}

	/**
	 * 设置制定字体为默认字体
	 * 
	 * @param srcportface
	 * @param charset
	 */
	public native boolean SetDefaultFontFaceName(String srcportface,int charset);

	/**
	 * 获得文档信息
	 */
	public native void GetDocInfo(CommonDocInfo pDocInfo);

	/**
	 * 获得单位(像素还是点等)
	 * 
	 * @return
	 */
	public native float GetDocUnit();

	/**
	 * 获得总页数
	 * 
	 * @return
	 */
	public native int GetPageCount();

	/**
	 * Takes the raw native page handle as a long, such as the value from
	 * CEBXPageWrapper.GetXEKPage, rather than a wrapper object.
	 */
	public native boolean GetPageBox(long pPage, int pagebox_type,
			CommonRect pPageBox);

	public native boolean GetExtensionPart(CxExtensionPart pExtensionPart);

	public native boolean SetExtensionPart(CxExtensionPart pExtensionPart);

	public native boolean Save(boolean saveOrgStream);

	public native boolean RenderPage(CommonBitmapInfoDev pBmpInfo,
			int[] pDstBuffer, int nDstPitch, int nDstHeight,
			CommonRect pClipRect, double MatrixA, double MatrixB,
			double MatrixC, long nFlags);

	public native boolean RenderPageOnBitmap(Bitmap bitmap, int nDstPitch,
			int nDstHeight, CommonRect pClipRect, double MatrixA,
			double MatrixB, double MatrixC, long nFlags);
	
	private native long GetXEKPage(int pagenum);

	private native void ReleaseXEKPage(int pagenum);

	private native int nativeGetAuthority();
	
	private native int nativeIdentifyAuthority(String password);

	private native long GetXEKOutline();

	private native int XEKFindTextInPage(int pagenum,CommonSearchOption pSearchOption);

}
