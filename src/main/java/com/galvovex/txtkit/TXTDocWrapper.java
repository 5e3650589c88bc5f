/*
 * Wraps a native text-document handle and exposes paging, layout, rendering, search and text
 * extraction through native methods. Results come back in out-parameter objects such as
 * CommonLong, CommonString and TXTPageWrapper, which the caller or helper allocates first. The
 * Java helpers turn a nonzero native status code into -1. getPageNumByPos and getPage also shift
 * by one between the page numbers they use and the native page index.
 */
package com.galvovex.txtkit;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;

import java.io.Serializable;

public class TXTDocWrapper implements Serializable
{
	private static final long serialVersionUID = -3119072277869538647L;

	private long doc;

	String tag = "TXTDocWrapper";

	public TXTDocWrapper(long handle)
	{
		this.doc = handle;
	}

	public long GetDoc()
	{
		return doc;
	}


	public int getPageCount() {
		return nativeGetPageCount();
	}

	public void setFont(TPKFont font) {
		Log.i(tag, "font.fontfaceName:" + font.fontfaceName);
		// Logs the face name, then always passes a font mask of 2 along with the font.
		nativeSetFont(font, 2);
	}

	/**
	 * Returns -1 when the native call reports a nonzero code; otherwise it returns the native
	 * index plus one, so index 0 becomes page 1. The cast to int truncates the long result.
	 */
	public int getPageNumByPos(long position) {
		int nRes = -1;
		CommonLong Num = new CommonLong();
		int nCode = 0;
		nCode = nativeGetPageNumByPos(position, Num);
		if (nCode != 0) {
			Log.e(tag, "nativeGetPageNumByPos is faild!");
		} else {
			nRes = (int) Num.longValue + 1;
		}
		return nRes;
	}

	/**
	 * Passes pagenum through unchanged, unlike getPageNumByPos. Returns the position, cast to int,
	 * or -1 on a nonzero code.
	 */
	public int getPosByPageNum(long pagenum) {
		int nRes = -1;
		CommonLong pos = new CommonLong();
		int nCode = 0;
		nCode = nativeGetPosByPageNum(pagenum, pos);
		if (nCode != 0) {
			Log.e(tag, "nativeGetPageNumByPos is faild!");
		} else {
			nRes = (int) pos.longValue;
		}
		return nRes;
	}

	/**
	 * Subtracts 1 from position before passing it as the native page index, so 1 becomes index 0.
	 * The native status code is discarded, and the same page object is returned after being
	 * filled.
	 */
	public TXTPageWrapper getPage(TXTPageWrapper page, long position) {
		nativeGetPage(page, (int) (position - 1));
		return page;
	}

	// **********************************************native方法********************************************************//


	/**
	 * 描述：打开文档
	 */
	public native int nativeOpen(String szFilePath, int iFormat,
			TXTTextConverter converter, long dwFlags);

	/**
	 * 描述：关闭文档
	 */
	private native int nativeClose();

	/**
	 * 描述：获取文档的页数 返回值：页数
	 */
	private native int nativeGetPageCount();

	/**
	 * 描述：获取Doc的信息（保存在TPKDocinfo结构里）
	 */
	public native int nativeGetDocInfo(TPKDocInfo docInfo);

	/**
	 * 功能：获取指定页码的viewPage，垮doc要释放该viewPage！！！！！！！，第一页，页码 参数为 0
	 */
	private native int nativeGetPage(TXTPageWrapper pOutPage, int nPageIndex);

	/**
	 * 功能：跨doc释放该viewPage
	 */
	private native void nativeReleasePage(TXTPageWrapper pInPage);

	/**
	 * 功能：通过垮页的pos获取页号
	 */
	private native int nativeGetPageNumByPos(long nPos, CommonLong pPageIndex);

	/**
	 * Writes the position for pageNum into pos.longValue and returns a status code.
	 */
	public native int nativeGetPosByPageNum(long pageNum, CommonLong pos);

	public native int nativeGetTextRects(int begin, int end, TPKTextRect rect);

	/**
	 * 功能：根据排版信息获取下一页的ViewPage，该页来自不同的Doc，使用完，该页要释放！！！！！
	 */
	public native int nativeGetNextPage(TXTPageWrapper current,
			TXTPageWrapper pageNext);

	/**
	 * 功能：获取上一页的ViewPage，该页来自不同的Doc，使用完，该页要释放！！！！！
	 */
	public native int nativeGetPrevPage(TXTPageWrapper current,
			TXTPageWrapper pagePrev);

	public native int nativePagination(ITXTCallBackHandler txtCallback);

	/**
	 * 功能：获取某一个绝对位置的页,该页来自不同的Doc，使用完，该页要释放！！！！！
	 */
	public native int nativeGetPageByPos(TXTPageWrapper outPage, int nPos);

	/**
	 * 功能：获取指定页的渲染图
	 */
	public native int nativeRenderPage(TPKRenderInfo renderInfo,
			Bitmap bitmap, TXTPageWrapper pageIndex);

	/**
	 * 功能：搜索文本
	 */
	public native int nativeSearchText(TPKSearchOption searchOption,
			TPKSearchResultManager searchResultManager, CommonInt pCount,
			long id, ITXTCallBackHandler txtCallback);

	/**
	 * Writes the text between start and end into text and returns a status code.
	 */
	public native int nativeGetText(long start, long end, CommonString text);

	/**
	 * 功能：提取目录
	 * @param isAdd        目录是增量的还是整页的
	 */
	public native int nativeExtractCatalog(boolean isAdd, ITXTCallBackHandler mCallback);

	/**
	 * 功能：设置缩放倍数
	 */
	public native int nativeSetScaler(double scaler);

	private native int nativeSetFont(TPKFont font, int fontMask);

	public native int nativeSetLayoutParam(TPKLayoutParam layoutParam);

}
