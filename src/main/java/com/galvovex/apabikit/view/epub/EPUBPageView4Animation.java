/*
 * Renders an EPUB reflow page into the inherited page bitmap under a render lock, finding the page
 * by the render option last stored in the inherited layout result. The goto methods only record a
 * chapter plus a page number, paragraph and element index, or tag, and set option 1, 2 or 4. The
 * next drawCurPage draws that page and copies the resolved page, paragraph and element back into
 * the view's fields. getRenderResult and cloneContent save and restore that position, the zoom
 * methods step the scale through the inherited scale array and reparse, and selection drawing goes
 * to the shared text selector.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbParseLayoutResult;

/**
 * <p>
 * This class is the view for showing EPUB reflow page which support animation
 * </p>
 */
public class EPUBPageView4Animation extends EPUBPageViewParent
{
	/**
	 * Selector supplied by the owner that draws text selection over this page.
	 */
	private EPUBTextSelector textSelector = null;
	
    /**
     * <p>
     * <b>Description</b>:
     * </p>
     * <p>
     * This constructor sets the text selector and the volume view.
     * </p>
     * 
     * @param context
     *            Context
     * @param epubDoc
     *            Epub document wrapper
     * @param chapterCount
     *            Number of chapters
     * @param volumeView
     *            Volume view
     * @param parentTextSelector
     *            The EPUBTextSelector contains its parent
     * @param viewWidth
     *            Width of the page view
     * @param viewHeight
     *            Height of the page view
     */
    public EPUBPageView4Animation(Context context, EPUBDocWrapper epubDoc, int chapterCount, VolumeView volumeView,
            EPUBTextSelector parentTextSelector, int viewWidth, int viewHeight)
    {
        super(context, epubDoc, chapterCount, viewWidth, viewHeight);
        textSelector = parentTextSelector;
        mVolumeView = volumeView;
    }

    /**
     * <p>
     * <b>Description</b>:
     * </p>
     * <p>
     * Draw current page
     * </p>
     * 
     * @param bHistory
     *            Whether jumped from history page
     * @param bInvalidate
     *            Whether the page need be invalidated
     * @param bPrompt
     *            Whether to show an error toast on failure
     * @return Whether render successful
     */
    public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt)
    {
        // Rendering and the reads of result and mPageData run under the render lock, so concurrent
        // renders into the page bitmap are serialized.
        synchronized (EPUB_REDER_LOCK)
        {
            if (mPageData == null)
            {
                return false;
            }

            super.drawCurPage(bHistory, bInvalidate, bPrompt);

            EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);

            if (chapterWrapper == null)
            {
                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing chapterWrapper == null" + mCurChapterNo);
                if(bInvalidate)
                	invalidate();
                return false;
            }
            // result normally holds the target set by a goto method; a fresh one is created only
            // when none exists yet.
            if (result == null)
            {
                result = new EbParseLayoutResult();
            }
            EPUBPageWrapper pageWrapper = null;
            // The render option picks the GetPage overload. result is passed in and its page,
            // paragraph and element indices are read back as the view's position. Any other option
            // leaves pageWrapper null and fails.
            switch (result.getRenderOption())
            {
            case 1: // by page number
                pageWrapper = chapterWrapper.GetPage(result.pageNo, result);
                break;
            case 2: // by paragraph and element index
                pageWrapper = chapterWrapper.GetPage(result.paraIndex, result.elemIndex, result);
                break;
            case 3: // by percent
                pageWrapper = chapterWrapper.GetPage(result.percent, result);
                break;
            case 4: // by tag
                pageWrapper = chapterWrapper.GetPage(result.tag, result);
                break;
            default:
                break;
            }

            if (pageWrapper == null)
            {
                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing pageWrapper == null");
                if(bInvalidate)
                	invalidate();
                return false;
            }
            mCurPageNo = result.pageNo;
            mParaIndex = result.paraIndex;
            mElemIndex = result.elemIndex;

            // bitmap dpi
            int dpi = getDensityDpi();

            // page box
            CommonRect rcPage = getBox(pageWrapper);

            long smoothTag = getSmoothParamBasedOnPendingState();
            double rotate = 0.0f;
            double xscale = 1.0f;
            double yscale = 1.0f;

            CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
            infodev.biWidth = mViewWidth;
            infodev.biHeight = mViewHeight;
            infodev.biPixelFormat = 2;
            infodev.biStride = mViewWidth * 4;
            infodev.biDPI = getDensityDpi();

            try
            {
                // erase origin data
                mPageData.eraseColor(0x00000000);

                // The bitmap has just been erased to fully transparent, so the theme background is
                // painted on an empty page before the content is rendered over it.
                switchThemeBackground();

                ReaderLog.e("EPUBPageView4Volume-drawCurPage", "render drawing");
                if (pageWrapper.RenderPageOnBitmap(
                                                   mPageData, mCurPageNo, dpi, rcPage, xscale, yscale, rotate, smoothTag))
                {
                    // mPrePage is set only on a successful render. A failed render toasts only
                    // when bPrompt is set and falls through to return false.
                    mPrePage = true;
                    return true;
                }
                else
                {
                    if (bPrompt)
                    {
                        ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
                    }
                }
            }
            catch (OutOfMemoryError error)
            {
                // Running out of memory is reported like a render failure, with the memory toast
                // only when bPrompt is set. Any other throwable is printed and also returns false.
                if (bPrompt)
                {
                    ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
                }
                
                return false;
            }
            catch (Throwable err)
            {
                err.printStackTrace();
                return false;
            }

            return false;
        }
    }

    /**
     * @see com.galvovex.apabikit.view.epub.EPUBPageViewParent#drawSelectContent(Canvas)
     */
    @Override
    public void drawSelectContent(Canvas canvas)
    {
        // Extra drawing goes first, so the text selection is painted on top of it.
        if(mExtraDrawer != null)
        {
        	mExtraDrawer.draw(canvas);
        }
        this.textSelector.draw(canvas, this);
    }
    
    public void gotoPosition(float postionPercent)
    {
		// mIsGoingToPage is true only while the chapter percent data is parsed and the document
		// fraction is applied.
		this.mIsGoingToPage = true;
		this.parseChapterPercentInfo();
    	this.parseToPercent(postionPercent);
		this.mIsGoingToPage = false;
    }
    
    public void setMargin(int left, int right, int top, int bottom)
    {
    	super.setMargin(left, right, top, bottom);
    	// MATRIX scaling draws the page bitmap with the view's image matrix instead of fitting it
    	// to the area left by the margins.
    	setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    public void destroy()
    {
    	super.destroy();
    }
    
    
    
	//Class:EPUBRenderResult fields copy
	public void cloneContent(CxFlowRenderResult src)
	{
		EPUBRenderResult srcResult;
		// Only an EPUBRenderResult carries chapter and paragraph fields; any other type, and null,
		// is ignored. Scale and percentInChapter are not copied back.
		if (src instanceof EPUBRenderResult) 
		{
			srcResult = (EPUBRenderResult)src;
		}
		else return;

		this.mCurChapterNo = srcResult.mCurChapterNo;
		this.mCurPageNo = srcResult.mCurPageNo;
		this.mParaIndex = srcResult.mParaIndex;
		this.mElemIndex = srcResult.mElemIndex;
	}
	
	public CxFlowRenderResult getRenderResult()
	{
		EPUBRenderResult rs = new EPUBRenderResult();
		// Without a layout result yet, the in-chapter percent of the snapshot is 0.
		if(this.result == null)
		{
			rs.percentInChapter = 0.0f;
		}
		else
		{
			rs.percentInChapter = this.result.percent;
		}
		rs.mScale = this.getScale();
		rs.mCurChapterNo = this.getCurChapterNo();
		rs.mCurPageNo = this.getCurPageNo();
		rs.mElemIndex = this.getElemIndex();
		rs.mParaIndex = this.getParaIndex();
		
		return rs;
	}
	
	public void onPageZoomOut()
	{
		// The first array entry is treated as the minimum: within 0.001 of it, zooming out is
		// refused with a toast and mIsCanZoom is cleared.
		if (Math.abs(mScale - mScaleArray[0]) < 0.001f)
		{
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
			mIsCanZoom = false;
		}
		else
		{
			mIsCanZoom = true;
			float newScale = mScale;
			// Scans from the last index for the first entry below the current scale: with {1.0,
			// 1.5, 2.0} and scale 1.5 it passes 2.0 and 1.5, then picks 1.0. If no entry is
			// smaller, the scale stays the same and the page is still reparsed.
			for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--)
			{
				if (mScaleArray[nScale] < newScale)
				{
					newScale = mScaleArray[nScale];
					break;
				}
			}
			mScale = newScale;
			EPUBPageView4Animation.this.parseToFlow();
		}
	}

	public void onPageZoomIn()
	{
		// The last array entry is treated as the maximum, so zooming in there is refused with a
		// toast.
		if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < 0.001f)
		{
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
			mIsCanZoom = false;
		}
		else
		{
			mIsCanZoom = true;
			float newScale = mScale;
			// Scans upward for the first entry above the current scale: with {1.0, 1.5, 2.0}, a
			// scale of 1.2 becomes 1.5.
			for (int nScale = 0; nScale < mScaleArray.length; nScale++)
			{
				if (mScaleArray[nScale] > newScale)
				{
					newScale = mScaleArray[nScale];
					break;
				}
			}
			mScale = newScale;
			EPUBPageView4Animation.this.parseToFlow();
			ReaderLog.e("EPUBPageView4Volume-onPageZoomIn", "click zoomin");
		}
	}
	
	public void gotoPos(int chapterNo, CommonReflowPosition flowPos)
	{
		// Only records the target; result must already exist, and the next drawCurPage finds the
		// page by paragraph and element index.
		this.mCurChapterNo = chapterNo;
		this.result.paraIndex = flowPos.paraIndex;
		this.result.elemIndex = flowPos.elemIndex;
		this.result.setRenderOption(2);
	}
	
	public void gotoChapterPage(int chapterNo, int pageNo)
	{
		// The page number is used as given; gotoChapterTag passes 1 for a chapter's first page.
		this.mCurChapterNo = chapterNo;
        this.result.pageNo = pageNo;
        this.result.setRenderOption(1);
	}
	
	private void gotoChapterDest(int chapterNo, String tag)
	{
		// Option 4 makes drawCurPage find the page by tag.
		this.mCurChapterNo = chapterNo;
        this.result.tag = tag;
        this.result.setRenderOption(4);
	}
	
	/**
	 * Goes to the given tag in the chapter, or to the chapter's first page when the tag is null.
	 * 
	 * @param chapterNo
	 * @param tag
	 */
	public void gotoChapterTag(int chapterNo, String tag)
	{
		// Moving to another chapter first cleans the chapter being left; staying in the same
		// chapter keeps its state.
		if(chapterNo != this.mCurChapterNo)
		{
			this.clean(this.mCurChapterNo);
		}
		
		if(tag == null)
		{
			gotoChapterPage(chapterNo, 1);
		}
		else
		{
			gotoChapterDest(chapterNo,tag);
		}
	}
}
