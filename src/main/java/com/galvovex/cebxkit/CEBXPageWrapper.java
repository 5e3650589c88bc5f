/*
 * Wraps one native page handle and exposes iteration over its graphic references, hit testing,
 * text extraction and page actions. Two lists belong to the wrapper. GetPageTextCodeContentStream
 * clears arrayTextCodeInfos and returns it if the native call succeeds. GetTextContentEx clears
 * arrayTextContentRects before its native call, so GetTextContentRects then reflects only that
 * selection. Within this class only the private Add methods append to these lists, and references
 * found by iteration, ID or position come back as new CEBXGraphicRefWrapper objects, or null for a
 * 0 handle.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXPageWrapper  implements Serializable {
	private static final long serialVersionUID = -8742227621603240702L;
	/**
	 * 查找文字的类型，基于空格分割，还是基于矩形分割
	 */
	public static final transient int XEK_TEXT_SELECTION_RAW = 1;
	public static final transient int XEK_TEXT_SELECTION_RECT = 2;
	/**事件类型 未知*/
	public static final transient int DK_ACTION_EVENT_UNKNOWN = 0;
	/**事件类型 进入*/
	public static final transient int DK_ACTION_EVENT_ME = 1;
	/**事件类型 移动*/
	public static final transient int DK_ACTION_EVENT_MX = 2;
	/**事件类型 左键按下*/
	public static final transient int DK_ACTION_EVENT_LMD = 3;
	/**事件类型 左键释放*/
	public static final transient int DK_ACTION_EVENT_LMU = 4;
	/**事件类型 右键按下*/
	public static final transient int DK_ACTION_EVENT_RMD = 5;
	/**事件类型 右键释放*/
	public static final transient int DK_ACTION_EVENT_RMU = 6;
	/**事件类型 获取焦点*/
	public static final transient int DK_ACTION_EVENT_FO = 7;
	/**事件类型 失去焦点*/
	public static final transient int DK_ACTION_EVENT_FL = 8;
	/**事件类型 双击*/
	public static final transient int DK_ACTION_EVENT_DO = 9;
	/**事件类型 鼠标滚轮转动*/
	public static final transient int DK_ACTION_EVENT_WC = 10;
	/**事件类型 放大*/
	public static final transient int DK_ACTION_EVENT_WS = 11;
	/**事件类型 缩小*/
	public static final transient int DK_ACTION_EVENT_DS = 12;
	/**事件类型 上一页*/
	public static final transient int DK_ACTION_EVENT_WP = 13;
	/**事件类型 下一页*/
	public static final transient int DK_ACTION_EVENT_DP = 14;
	/**事件类型 软件接受外部交互*/
	public static final transient int DK_ACTION_EVENT_FWC = 15;
	/**事件类型 软件触发外部交互*/
	public static final transient int DK_ACTION_EVENT_FDC = 16;
	/**
	 * CEBXDocWrapper.GetPage overwrites this on every lookup, so a cached wrapper may hold a
	 * different handle between calls.
	 */
	private long mXEKPage;
	private long mXEKPageDistiller;
	private long mXEKGRefEnumerator;
	
	/**
	 * Filled through AddTextCodeInfo. GetPageTextCodeContentStream returns this same object, so a
	 * later call empties a list a caller may still hold.
	 */
	private ArrayList<CxTextCodeInfo> arrayTextCodeInfos;
	/**
	 * Rects for the latest GetTextContentEx selection; GetTextContentRects returns this live list,
	 * not a copy.
	 */
	private ArrayList<CommonRect> arrayTextContentRects;

	/**
	 * CEBXDocWrapper.GetPage uses this constructor and sets the page handle immediately after.
	 */
	public CEBXPageWrapper() {
		mXEKPage = 0;		
		mXEKPageDistiller = 0;
		mXEKGRefEnumerator = 0;
		arrayTextCodeInfos = new ArrayList<CxTextCodeInfo>();
		arrayTextContentRects = new ArrayList<CommonRect>();
	}

	public CEBXPageWrapper(long hPage) {
		this.mXEKPage = hPage;
		arrayTextCodeInfos = new ArrayList<CxTextCodeInfo>();
		arrayTextContentRects = new ArrayList<CommonRect>();
	}

	public native void Restart();

	/**
	 * 下一个
	 * @return
	 */
	public native boolean MoveNext();


	/**
	 * 当前图形引用
	 * @return
	 */
	public CEBXGraphicRefWrapper Current() {
		// A 0 handle from XEKCurrent gives null instead of a wrapper; otherwise a new wrapper
		// holding the current reference is returned each call.
		long grefcurrent = XEKCurrent();
		CEBXGraphicRefWrapper pCurCEBXGraphicRefWrapper = null;
		if (grefcurrent!=0) {
			pCurCEBXGraphicRefWrapper = new CEBXGraphicRefWrapper();
			pCurCEBXGraphicRefWrapper.SetXEKGraphicRef(grefcurrent);
		}
		return pCurCEBXGraphicRefWrapper;
	}

	public void SetXEKPage(long hPage) {
		this.mXEKPage = hPage;
	}
	
	public long GetXEKPage() {
		return mXEKPage;
	}

	public native boolean CheckPointOnText(double x, double y);
	
	/**
	 * 检查点是否落在可点击对象上，点击信息写入pClickInfo
	 */
	public native boolean CheckPointOnClickable(double dPointX, double dPointY, CxClickInfo pClickInfo);

	/**
	 * 获取文字识别信息
	 * @return
	 */
	public ArrayList<CxTextCodeInfo> GetPageTextCodeContentStream() {
		// Clearing before the native call means a failed call leaves the list empty as well as
		// returning null.
		arrayTextCodeInfos.clear();
		if (XEKGetPageTextCodeContentStream()) {
			return arrayTextCodeInfos;
		}
		return null;
	}
	
	private void AddTextCodeInfo(CxTextCodeInfo textcodeinfo) {
		arrayTextCodeInfos.add(textcodeinfo);
	}

	public void ClearTextCodeInfo() {
		arrayTextCodeInfos.clear();
	}

	public String GetTextContentEx(double dStart_X,double dStart_Y,double dEnd_X, double dEnd_Y, int nType,boolean breakLine,boolean useCGUText) {
		// Clearing first means the rect list holds only rects added during this call, even if the
		// native call fails.
		arrayTextContentRects.clear();		
		return XEKGetTextContentEx(dStart_X,dStart_Y,dEnd_X,dEnd_Y,nType,breakLine,useCGUText);
	}
	/**
	 * 获取内容区域
	 * @return
	 */
	public ArrayList<CommonRect> GetTextContentRects() {
		return arrayTextContentRects;
	}

	private void AddTextContentRect(CommonRect rect) {
		arrayTextContentRects.add(rect);
	}

	public void ClearTextContentRect() {
		arrayTextContentRects.clear();
	}

	/**
	 * A 0 handle for an ID gives null; a found reference is wrapped anew on each call.
	 */
	public CEBXGraphicRefWrapper GetGraphicREFByID(long GRefID) {
		long pgref = XEKGetGraphicREFByID(GRefID);
		CEBXGraphicRefWrapper pCurCEBXGraphicRefWrapper = null;
		if (pgref!=0) {
			pCurCEBXGraphicRefWrapper = new CEBXGraphicRefWrapper();
			pCurCEBXGraphicRefWrapper.SetXEKGraphicRef(pgref);
		}

		return pCurCEBXGraphicRefWrapper;
	}

	public native long GetActionCount();

	public native long GetActionOpByIndex(long index,long nOpIndex);
	
	public native long GetActionOpCountByIndex(long index);

	public native long GetActionEventType(long index);

	public native boolean GetSelectionEndpoint(double dBegin_x,double dBegin_y,double dEnd_x, double dEnd_y,
			CxGRefElemPos pBeginTextpos, CxGRefElemPos pEndTextpos, boolean bSelectionRect);

	public native void End();

	public native long GetFirstClickableActionOp(double x, double y,int nType);

    public CEBXGraphicRefEnumeratorWrapper getPageGraphicRefEnumerator(CEBXGraphicRefWrapper.XEK_UNIT_TYPE type) {
        CEBXGraphicRefEnumeratorWrapper enumeratorWrapper = null;
        new CEBXGraphicRefWrapper();
	    // Sends the enum ordinal, so XEK_UNIT_TYPE_IMAGE goes out as 16; the enum's order decides
	    // the number sent.
	    long xekGraphicRefEnumerator = nativeGetPageGraphicRefEnumerator(type.ordinal());
        if (0 != xekGraphicRefEnumerator) {
            enumeratorWrapper = new CEBXGraphicRefEnumeratorWrapper(xekGraphicRefEnumerator);
        }
        return enumeratorWrapper;
    }

    /**
     * 获取顶层的图形引用句柄
     * @param pos
     * @param isAnnotOnly
     * @return
     */
    public CEBXGraphicRefWrapper hitTestTop(CommonPoint pos, boolean isAnnotOnly) {
        CEBXGraphicRefWrapper graphicRefWrapper = null;
        // Unlike Current, the handle is passed through the constructor; a 0 result gives null, and
        // isAnnotOnly is passed through unchanged.
        long xekGraphicRef = nativeHitTestTop(pos, isAnnotOnly);
        if (0 != xekGraphicRef) {
            graphicRefWrapper = new CEBXGraphicRefWrapper(xekGraphicRef);
        }
        return graphicRefWrapper;
    }
	
    private native long nativeGetPageGraphicRefEnumerator(int type);
    
    private native long nativeHitTestTop(CommonPoint pos, boolean isAnnotOnly);
	private native boolean XEKGetPageTextCodeContentStream();
	private native long XEKCurrent();

	
	private native String XEKGetTextContentEx(double dStart_X,double dStart_Y,double dEnd_X, double dEnd_Y, int nType,boolean bBreakLine,boolean bCGUText);

	private native long XEKGetGraphicREFByID(long GRefID);
}
