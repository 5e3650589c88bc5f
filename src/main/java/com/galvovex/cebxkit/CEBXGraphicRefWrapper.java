/*
 * Wraps a native graphic-reference handle, set either by a constructor or by SetXEKGraphicRef, and
 * exposes its text codes, boundary, matrix and action operations through native calls. Related
 * handles such as action ops and the graphic unit are wrapped in new objects on each call, and a
 * zero native handle becomes null.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

public class CEBXGraphicRefWrapper {
	/**定义图形单元类型*/
	public enum XEK_UNIT_TYPE{
		XEK_UNIT_TYPE_NONE,						//无效值
		XEK_UNIT_TYPE_TEMPLATEPAGE,				//模板页
		XEK_UNIT_TYPE_PAGEBLOCK,				//文档页块
		XEK_UNIT_TYPE_GRAPHICREF,				//图形引用
		XEK_UNIT_TYPE_PIECESTYLE,				//PieceInfo原件
		XEK_UNIT_TYPE_FORM,						//实现xobject
		XEK_UNIT_TYPE_TIMELINE,					//时空属性
		XEK_UNIT_TYPE_COLORSPACE,				//颜色空间
		XEK_UNIT_TYPE_DRAWPARAM,				//图形拾取
		XEK_UNIT_TYPE_EFC,						//效果控制音视频等
		XEK_UNIT_TYPE_FONT,						//字体
		XEK_UNIT_TYPE_SCRIPT,					//脚本指令
		XEK_UNIT_TYPE_FUNCTION,					//函数，动作控制辅助
		XEK_UNIT_TYPE_TEXT,						//文本
		XEK_UNIT_TYPE_PATH,						//图形路径
		XEK_UNIT_TYPE_IFC,						//图元合成
		XEK_UNIT_TYPE_IMAGE,					//图像
		XEK_UNIT_TYPE_AUDIO,					//音频
		XEK_UNIT_TYPE_VIDEO,					//视频
		XEK_UNIT_TYPE_CGUS,						//图形单元集合
		XEK_UNIT_TYPE_SHADING,					//图形填充,渐变类型
		XEK_UNIT_TYPE_AXIALSHD,					//轴向(B-样条)彩色渐变
		XEK_UNIT_TYPE_RADIALSHD,				//径向(Gourand有限元)彩色渐变
		XEK_UNIT_TYPE_TRISHD,					//三角剖分彩色渐变
		XEK_UNIT_TYPE_PATTERN,					//重复模式
		XEK_UNIT_TYPE_CONTROL,					//控件
		XEK_UNIT_TYPE_TABLE,					//表格
		XEK_UNIT_TYPE_MAXVALUE					//最大值
	};
	
	private long mXEKGraphicRef;

	/**
	 * Starts with a 0 handle; callers such as CEBXPageWrapper.Current then set the real handle
	 * with SetXEKGraphicRef.
	 */
	public CEBXGraphicRefWrapper() {
		mXEKGraphicRef = 0;
	}
	
	public CEBXGraphicRefWrapper(long xekGraphicRef) {
		mXEKGraphicRef = xekGraphicRef;
	}

	public native int GetUnitType();

	public void SetXEKGraphicRef(long handle) {
		mXEKGraphicRef = handle;
	}

	public long GetXEKGraphicRef() {
		return mXEKGraphicRef;
	}

	/**
	 * Fetches the op through the public GetXEKActionOp; a 0 handle gives null, and a nonzero one
	 * gets a fresh wrapper each call.
	 */
	public CEBXActionOpWrapper GetActionOp(int index) {
		long actionop = GetXEKActionOp(index);
		if (actionop!=0) {
			CEBXActionOpWrapper pActionOp = new CEBXActionOpWrapper();
			pActionOp.SetXEKActionOp(actionop);

			return pActionOp;
		} else
			return null;
	}

	public native int GetTextCodeCount();

	public native boolean GetTextCode(int index, CxTextCodeInfo pTextCodeInfo);

	public native void GetBoundary(CommonRect pBoundRect);

	public native void GetMatrix(CxMatrix pMatrix);
	
	public native int GetActionOpCount();

	public native long GetXEKActionOp(int index);
	
	private native long nativeGetGraphicUnit();
	
	/**
	 * Builds a new graphic-unit wrapper per call; 0 from native code gives null.
	 */
	public CEBXGraphicUnitWrapper getGraphicUnit() {
	    CEBXGraphicUnitWrapper graphicUnitWrapper =  null;
	    long xekGraphicUnit = nativeGetGraphicUnit();
	    if (0 != xekGraphicUnit) {
	        graphicUnitWrapper = new CEBXGraphicUnitWrapper(xekGraphicUnit);
	    }
	    return graphicUnitWrapper;
	}
}
