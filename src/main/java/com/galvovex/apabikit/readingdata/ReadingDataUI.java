/*
 * Base for annotation UI pieces that remember the page state they were built for: a fixed-layout
 * page number, a scale and a reflow range, all set by the owner through the setters. Subclasses
 * draw themselves, and callers compare a new state with the stored one to decide whether cached
 * drawing data still applies.
 */
package com.galvovex.apabikit.readingdata;

import android.graphics.Canvas;

import com.galvovex.apabikit.view.PageView;
import com.galvovex.cebxkit.CxFlowRenderResult;

/**
 * 阅读批注UI类
 * 
 */
public abstract class ReadingDataUI {

    /**
     * Scales closer than this count as equal; for example 1.0 and 1.0005 match.
     */
    public static float MINIMUM_SCALE_INTERVAL = 0.001f;

    /*
     * Fixed版式下的页码, 默认为-1
     */
    private int mPageNo = -1;

    /*
     * 缩放比例
     */
    protected float mScale = 0.0f;

    /*
     * 重排范围
     */
    private CxFlowRenderResult mReflowPos = null;

    public abstract void draw(Canvas canvas, PageView converter);

    /**
     * 检测是不是和上一次ui是同样的页面状态
     */
    public boolean isEqualPageState(int pageNo, float scale) {
        return (mPageNo == pageNo && Math.abs(mScale - scale) < MINIMUM_SCALE_INTERVAL);
    }

    /**
     * 检测重排范围是不是和上一次的范围一样
     * 
     * @param reflowPos
     * @return
     */
    public boolean isEqualReflowRange(CxFlowRenderResult reflowPos) {
        // With no stored range the answer is false, even when the argument is also null.
        if (mReflowPos == null)
            return false;
        // Checks identity first, then falls back to equals.
        return reflowPos == mReflowPos ? true : mReflowPos.equals(reflowPos);
    }

    /**
     * 记录Fixed版式下的页码
     * 
     * @param pageNo
     */
    public void setFixedflowPageNo(int pageNo) {
        mPageNo = pageNo;
    }

    /**
     * 记录重排范围
     * 
     * @param reflowPos
     */
    public void setReflowRange(CxFlowRenderResult reflowPos) {
        mReflowPos = reflowPos;
    }
    
    public void setScale(float scale){
        mScale = scale;
    }
}
