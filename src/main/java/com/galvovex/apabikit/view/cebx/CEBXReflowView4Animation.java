/*
 * Renders reflowable CEBX content page by page onto a bitmap, using the structure document's flow
 * positions and supporting animated page turns. gotoPage turns a fixed page number into a flow
 * position, and drawCurPage renders forward from the start or back from the end of the stored
 * range. After a successful render it stores the new start/end range and paints reading-data
 * overlays onto the bitmap. mIsBitmapDraw switches logicToClient between bitmap coordinates and
 * on-screen coordinates shifted by the margins. Zoom steps move mReflowScale through mScaleArray,
 * which the next render passes as opt.scale.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderOption;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class CEBXReflowView4Animation extends CEBXReflowViewParent implements ReflowRender
{
	/**
	 * True only while drawReadingData paints onto the page bitmap, so logicToClient leaves out
	 * margins then.
	 */
	private boolean mIsBitmapDraw; 
	public CEBXReflowView4Animation(Context context, CEBXDocWrapper docWrapper,
			long pageCount, VolumeView volumeView, int viewWidth, int viewHeight)
	{
		super(context, docWrapper, pageCount, viewWidth, viewHeight);
		mVolumeView = volumeView;	
	}

	@Override
	public void gotoPage(long pageNum)
	{
		// Page numbers outside 1..mPageCount are ignored without changing any state.
		if (pageNum < 1 || pageNum > mPageCount)
		{
			return;
		}
		ReaderLog.e("PageTaskInfo-reflow-render", "isGonging2");
		mIsGoingToPage = true;

		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		if (flowWrapper != null)
		{
			ReaderLog.e("PageTaskInfo-reflow-render", "isGonging3");
			CxFlowPosition flowpos = new CxFlowPosition();
			CxFixedPosition fixedpos = new CxFixedPosition();
			fixedpos.pagenum = pageNum;
			fixedpos.xpos = 0.0;
			fixedpos.ypos = 0.0;
			// Maps the top-left corner (0,0) of the fixed page to a flow position; if that fails,
			// rendering restarts from paragraph 0, element 0.
			boolean flag = flowWrapper.GetFlowPosition(fixedpos, flowpos);
			if(!flag)
			{
				flowpos.paraIndex = 0;
				flowpos.elemIndex = 0;
			}

			// Start and end collapse to one position, so the next drawCurPage anchors there
			// whichever way mPrePage points.
			mEndParaIndex = mStartParaIndex = flowpos.paraIndex;
			mEndElemIndex = mStartElemIndex = flowpos.elemIndex;

			mBasePosY = 0;

			mIsGoingToPage = false;
		}
	}

	/**
	 * When rstoreKernelPosition is true the call only measures. It renders onto a throwaway 1x1
	 * bitmap and skips the theme switch and overlays, yet still updates the stored range from the
	 * result. Otherwise it draws into mPageData. Exceptions and Errors alike are caught and
	 * logged, and the call then returns false.
	 */
	public boolean drawCurPage(boolean rstoreKernelPosition, boolean bInvalidate, boolean bPrompt)
	{
		boolean bSuccess = false;

		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();

		CxFlowRenderOption opt = new CxFlowRenderOption();

		if (!rstoreKernelPosition)
			switchThemeBackground();
		opt.measureonly = rstoreKernelPosition;
		opt.dpi = getDensityDpi();

		opt.dispbox.left = 0;
		opt.dispbox.right = mPageBoxWidth;
		opt.dispbox.top = 0;
		opt.dispbox.bottom = mPageBoxHeight;

		// mPrePage picks the anchor: true lays out from the stored start with topalign 1, false
		// from the stored end with topalign 2.
		if (mPrePage)
		{
			opt.topalign = 1;

			opt.posbase.paraIndex = mStartParaIndex;
			opt.posbase.elemIndex = mStartElemIndex;
		}
		else
		{
			opt.topalign = 2;

			opt.posbase.paraIndex = mEndParaIndex;
			opt.posbase.elemIndex = mEndElemIndex;
		}
		opt.baseypos = mBasePosY;
		opt.scale = mReflowScale;

		opt.smoothtag = getSmoothParamBasedOnPendingState();

		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = mPageBoxWidth;
		infodev.biHeight = mPageBoxHeight;
		infodev.biPixelFormat = 2;
		// Stride is width times four, so a 720-pixel-wide box gives 2880.
		infodev.biStride = mPageBoxWidth * 4;
		infodev.biDPI = getDensityDpi();

		Bitmap tmpBmp; 
		
		if (rstoreKernelPosition)
		{
			tmpBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		else
		{
			tmpBmp = mPageData;
		}
		
		try
		{
			bSuccess = flowWrapper.RenderOnBitmap(tmpBmp,opt, mRenderResult);
			
			if (!bSuccess)
			{
				if (bPrompt)
				{
					ReaderToast.getInstance().show(getContext(),
							R.string.error_render_page, false);
				}
			}
			else
			{
				mStartParaIndex = mRenderResult.posstart.paraIndex;
				mStartElemIndex = mRenderResult.posstart.elemIndex;
				mEndParaIndex = mRenderResult.posend.paraIndex;
				mEndElemIndex = mRenderResult.posend.elemIndex;
				mRowCount = mRenderResult.rowcount;
				mBasePosY = 0;
				// After a successful render the next one anchors at this page's start, unless
				// mPrePage is changed in between.
				mPrePage = true;
				RenderInfo.getInstance().updateRenderInfo(mRenderResult);

				if (!rstoreKernelPosition)
				{
					// 绘制热区块
					drawReadingData();
					// Overlays are drawn onto the bitmap before fixPageData runs.
					fixPageData();
				}
			}
		}
		catch (Exception e)
		{
			mIsBitmapDraw = false;
			ReaderLog.e("CEBXReflowView4Animation", "drawCurPage failed: " + e);
			bSuccess = false;
		}
		catch (Error e)
		{
			mIsBitmapDraw = false;
			ReaderLog.e("CEBXReflowView4Animation", "drawCurPage failed: " + e);
			bSuccess = false;
		}
		return bSuccess;
	}

	@Override
	public void drawReadingData()
	{
		mIsBitmapDraw = true;
		// The canvas wraps the page bitmap, so overlays become part of the rendered page rather
		// than being drawn per frame.
		Canvas canvas = new Canvas(getPageBitmapData());
		if (mReadingDataUIMgr != null)
		{
			mReadingDataUIMgr.draw(canvas, this);
		}
		mIsBitmapDraw = false;
	}

	@Override
	public void drawSelectContent(Canvas canvas)
	{
		if (mReadingDataUIMgr != null)
		{
			mReadingDataUIMgr.drawSelectContent(canvas, this);
		}
	}

	@Override
	public boolean isDocEnd()
	{
		return mRenderResult.docend;
	}

	@Override
	public boolean isDocBegin()
	{
		return mRenderResult.docbegin;
	}
	
    public void setMargin(int left, int right, int top, int bottom){
    	super.setMargin(left, right, top, bottom);
    	setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    @Override
	public void postTranslate(Matrix matrix){
    	
    	
    	
    	// Shifts by the global page margin settings instead of this view's margin fields.
    	matrix.postTranslate((float)SettingsInfo.getInstance().getPageMarginSettings().getLeft()
    			,(float)SettingsInfo.getInstance().getPageMarginSettings().getTop());
		
	}
    
	@Override
	public Rect logicToClient(CommonRect rc)
	{
		Rect destRect = new Rect();
		// Rounds by adding 0.5 and truncating. For example, 10.4 becomes 10 and 10.6 becomes 11 on
		// the bitmap, and with mLeftMargin 20 a left of 10.6 becomes 31 on screen.
		if (mIsBitmapDraw)
		{
			destRect.left = (int)(rc.left + 0.5f);
			destRect.top = (int)(rc.top + 0.5f);
			destRect.right = (int)(rc.right + 0.5f);
			destRect.bottom = (int)(rc.bottom + 0.5f);
		}
		else
		{
			destRect.left = (int)(rc.left + mLeftMargin + 0.5f);
			destRect.top = (int)(rc.top + mTopMargin + 0.5f);
			destRect.right = (int)(rc.right + mLeftMargin + 0.5f);
			destRect.bottom = (int)(rc.bottom + mTopMargin + 0.5f);
		}
		return destRect;
	}
	
	@Override
	public CxFlowRenderResult getRenderResult()
	{
		CxFlowRenderResult renderResult = new CxFlowRenderResult();
		// Fills a new result object, so the caller does not get the mRenderResult field itself.
		mRenderResult.getData(renderResult, true);
		return renderResult;
	}

	@Override
	public void onPageZoomOut() 
	{
		// mScaleArray[0] is treated as the smallest step. Within 0.001 of it, the user is told
		// zooming out is impossible and mIsCanZoom is cleared.
		if (Math.abs(mReflowScale - mScaleArray[0]) < 0.001f)
		{
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomout, false);
			mIsCanZoom = false;
			return;
		}
		else
		{
			mIsCanZoom = true;
			float curScale;
			curScale = mReflowScale;
			int nScale;
			// Scans downward for the first step below the current scale. With steps {0.8, 1.0,
			// 1.2}, 1.0 becomes 0.8, and an off-grid 1.1 becomes 1.0. Only mReflowScale changes;
			// the next drawCurPage applies it.
			for (nScale = mScaleArray.length - 1; nScale >= 0; nScale--)
			{
				if (mScaleArray[nScale] < curScale)
				{
					curScale = mScaleArray[nScale];
					break;
				}
			}
			mReflowScale = curScale;
		}
	}

	@Override
	public void onPageZoomIn() 
	{
		// The last array entry is treated as the largest step, mirroring onPageZoomOut.
		if (Math.abs(mReflowScale - mScaleArray[mScaleArray.length - 1]) < 0.001f)
		{
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomin, false);
			mIsCanZoom = false;
			return;
		}
		else
		{
			float curScale;
			mIsCanZoom = true;
			curScale = mReflowScale;
			int nScale;
			// Scans upward for the first step above the current scale. With steps {0.8, 1.0, 1.2},
			// 1.0 becomes 1.2 and 1.1 also becomes 1.2.
			for (nScale = 0; nScale < mScaleArray.length; nScale++)
			{
				if (mScaleArray[nScale] > curScale)
				{
					curScale = mScaleArray[nScale];
					break;
				}
			}
			mReflowScale = curScale;
		}
	}	
}
