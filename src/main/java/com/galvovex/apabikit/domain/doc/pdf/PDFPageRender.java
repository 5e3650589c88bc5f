/*
 * Serves one PDF document's pages to the viewer. It keeps a single native page loaded, reads that
 * page's box, renders pages into a pixel array or a Bitmap, and flips rectangles between the PDF's
 * y-up coordinates and screen coordinates. getPageBox loads the page through turnToPage and caches
 * its box. The coordinate converters use that cached box's height, so they give meaningful results
 * only after getPageBox. getMmsPerDocUnit reads the loaded page, so turnToPage must have succeeded
 * first.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFPageWrapper;

public class PDFPageRender implements PageRender {
    private PDFDocWrapper mPDFDoc = null;
    /**
     * Page numbers are 1-based; the value stays -1 until the first successful turnToPage.
     */
    private int mPageNo = -1;
    private PDFPageWrapper mPage = null;

    /**
     * Native handle of the loaded page; -1 means no page is held.
     */
    private long mLastPageAddr = -1;

    private int mPageCount = -1;

    private CachedPageRect mCachedPageInfo = new CachedPageRect();

    /**
     * Box of the last page measured by getPageBox, copied before it is clipped to box 0; the
     * converters accept only type 0.
     */
    private static class CachedPageRect {
        public CommonRect rect;
        public int pageNo;
        public int type;


        public CachedPageRect() {
            rect = new CommonRect();
            pageNo = -1;
        }


        public float getHeightOfRect() {
            return Math.abs(rect.top - rect.bottom);
        }
    }

    public PDFPageRender(PDFDocWrapper pdfDoc) {
        mPDFDoc = pdfDoc;
        mPageCount = mPDFDoc.GetPageCount();

        mCachedPageInfo.type = 0;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * If pageno is already loaded, returns true without work. An out-of-range number returns false
     * and keeps the current page. Otherwise the previous native page is released before the new
     * one is fetched, so only one page is held at a time.
     */
    public boolean turnToPage(int pageno) {
        boolean result = true;
        if (pageno != mPageNo) {
            if (pageno < 1 || pageno > mPageCount) {
                result = false;
            } else {

                boolean releaseBufFixed = true;
                if (releaseBufFixed) {
                    if (mLastPageAddr != -1) {
                        ReaderLog.t("PDFPageRender", "release page", mLastPageAddr);

                        mPDFDoc.ReleasePage(mLastPageAddr, false);
                        mPage = null;
                        mLastPageAddr = -1;
                    }
                }

                mPageNo = pageno;

                mLastPageAddr = mPageNo;

                long tmp = mPDFDoc.GetPage(mPageNo);

                mPage = new PDFPageWrapper(tmp);

                mLastPageAddr = tmp;
            }
        }
        return result;
    }

    @Override
    public float getMmsPerDocUnit() {
        return LengthConverter.pointsToMillimeters(mPage.GetPageUserUnit());
    }

    @Override
    public boolean getPageBox(long pageNo, int type, CommonRect rc) {
        boolean result = false;

        // The render lock is held across turnToPage and both box reads, so the loaded page cannot
        // change between them.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            int pno = (int) pageNo;
            // Only box type 0 is served; any other type, or a page that cannot be loaded, returns
            // false and leaves rc untouched.
            if (!turnToPage(pno) || type != 0)
                return result;

            ReaderLog.t("PDFPageRender", "GetPageBox", "call");
            // box 1 is cached, then clipped to box 0 when that one is available
            if (mPage.GetPageBox(1, rc)) {

                copyRect(rc, mCachedPageInfo.rect);
                mCachedPageInfo.pageNo = pno;

                CommonRect mediaBox = new CommonRect();
                // If box 0 cannot be read, rc keeps box 1 unclipped and the call still returns
                // true.
                if (mPage.GetPageBox(0, mediaBox)) {
                    ReaderLog.t("PDFPageRender", "GetPageBox", "return");
                    intersectRect(rc, mediaBox);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Keeps the larger left and bottom and the smaller right and top, which narrows destRect to
     * the overlap when top lies above bottom. For example, left 0 and right 612 against 10 and 600
     * gives 10 to 600.
     */
    private void intersectRect(CommonRect destRect, CommonRect rectToIntersect) {
        if (rectToIntersect.left > destRect.left) {
            destRect.left = rectToIntersect.left;
        }
        if (rectToIntersect.right < destRect.right) {
            destRect.right = rectToIntersect.right;
        }
        if (rectToIntersect.top < destRect.top) {
            destRect.top = rectToIntersect.top;
        }
        if (rectToIntersect.bottom > destRect.bottom) {
            destRect.bottom = rectToIntersect.bottom;
        }
    }

    private void copyRect(CommonRect src, CommonRect dst) {
        dst.left = src.left;
        dst.top = src.top;
        dst.right = src.right;
        dst.bottom = src.bottom;
    }

    @Override
    public long getSmoothParamForRender(boolean bAntiAliasing) {
        return bAntiAliasing ? 14 : 0;
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev bitmapInfodev, int[] _bitmapBuf, int _pagenum,
                              int _subPageNum, CommonRect _rcPage, float _xscale, float _yscale,
                              float _rotate, long _lParam) {
        ReaderLog.t("PDFPageRender", "RenderPage", "call");
        boolean ret = false;
        // Any Exception or Error from the native render is printed and swallowed, so the caller
        // only sees false.
        try {
            ret = mPDFDoc.RenderPage(
                    bitmapInfodev,
                    _bitmapBuf,
                    _pagenum,
                    _subPageNum,
                    _rcPage,
                    _xscale,
                    _yscale,
                    _rotate,
                    _lParam);
            ReaderLog.t("PDFPageRender", "RenderPage", "return");
        } catch (Exception ex) {
            ex.printStackTrace();

        } catch (Error ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean renderPage(CommonBitmapInfoDev bitmapInfodev, Bitmap _bitmap,
                              int _pagenum, int _subPageNum, CommonRect _rcPage, float _xscale,
                              float _yscale, float _rotate, long _lParam) {
        // Unlike the pixel-array overload, this one does not catch errors, so they reach the
        // caller.
        return mPDFDoc.RenderPageOnBitmap(_bitmap, _pagenum,
                _subPageNum, _rcPage, _xscale, _yscale, _rotate, _lParam);
    }

    @Override
    public void setTextColor(int textColor) {

    }

    @Override
    public boolean isMathCoordsSystem() {
        return true;
    }

    @Override
    public boolean convertToScreenCoords(CommonRect rect, int pageNo) {
        boolean result = false;

        // Mirrors y using the cached page height without checking which page was cached. With a
        // height of 792, top 100 and bottom 200 become top 592 and bottom 692.
        if (pageNo > 0 && mCachedPageInfo.type == 0) {
            float pageHeight = mCachedPageInfo.getHeightOfRect();
            float top = pageHeight - rect.bottom;
            float bottom = pageHeight - rect.top;
            rect.top = top;
            rect.bottom = bottom;
            result = true;
        }

        return result;
    }

    @Override
    public boolean convertToMathCoords(CommonRect rect, int pageNo) {
        boolean result = false;

        // Unlike convertToScreenCoords, this requires pageNo to match the cached page, so it
        // returns false after getPageBox was called for another page. With a height of 792, top
        // 592 becomes 200 and bottom 692 becomes 100.
        if (pageNo > 0 && pageNo == mCachedPageInfo.pageNo && mCachedPageInfo.type == 0) {
            float pageHeight = mCachedPageInfo.getHeightOfRect();
            float top = pageHeight - rect.top;
            float bottom = pageHeight - rect.bottom;
            rect.top = top;
            rect.bottom = bottom;
            result = true;
        }

        return result;
    }
}
