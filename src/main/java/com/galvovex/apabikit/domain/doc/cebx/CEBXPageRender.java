/*
 * Adapts a CEBXDocWrapper to the PageRender interface used by the page views and by
 * CEBXDocInfoParser.getPageData. Page-box queries run while holding the shared
 * FixedTypePageView4Animation.RENDER_LOCK, and both renderPage overloads delegate to KernelCalls.
 * The renderer reports a screen coordinate system: isMathCoordsSystem returns false,
 * convertToScreenCoords returns true without changing the rectangle, and convertToMathCoords
 * returns false.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * 实现用于CEBX渲染的PageRender接口
 */
public class CEBXPageRender implements PageRender {
	
	private CEBXDocWrapper mDoc = null;

	public CEBXPageRender(CEBXDocWrapper docWrapper) {
		this.mDoc = docWrapper;
	}
	
	@Override
	public float getMmsPerDocUnit() {
		// The kernel's document unit is returned as millimetres per unit, which getPageData
		// converts to dots.
		return this.mDoc.GetDocUnit();
	}

	@Override
	public boolean isMathCoordsSystem() {
		return false;
	}

	@Override
	public void setTextColor(int textColor) {
	}
	
	@Override
	public boolean getPageBox(long pagenum, int pageBoxType, CommonRect pageRect) {
		int destPageBoxType = 0;
		
		// The lock object is shared with FixedTypePageView4Animation, so page-box queries never
		// run while another holder of that lock is inside it.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			// Only box types 0, 1 and 2 are accepted and passed on unchanged; any other type
			// returns false without calling the kernel.
			switch (pageBoxType) {
			case 0:
				destPageBoxType = 0;
				break;
			case 1:
				destPageBoxType = 1;
				break;
			case 2:
				destPageBoxType = 2;
				break;
			default:
				return false;
			}
			
			return this.mDoc.GetPageBox(pagenum, destPageBoxType, pageRect);
		}
	}
	
	@Override
	public boolean convertToScreenCoords(CommonRect rect, int pageNo) {
		return true;
	}

	@Override
	public boolean convertToMathCoords(CommonRect rect, int pageNo) {
		return false;
	}
	
	@Override
	public long getSmoothParamForRender(boolean enableTextSmooth) {
		// The returned value is passed through unchanged as the smoothTag argument of renderPage.
		return enableTextSmooth ? 14 : 0;
	}
	
	@Override
	public boolean renderPage(CommonBitmapInfoDev infodev, int[] bitmap,
			int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag) {
		// Both overloads, for an int pixel array and for an Android Bitmap, hand the same
		// arguments to KernelCalls.renderPage.
		return KernelCalls.renderPage(this.mDoc, infodev, bitmap, 
				pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
	}
	
	@Override
	public boolean renderPage(CommonBitmapInfoDev infodev, Bitmap bitmap,
			int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag) {
		return KernelCalls.renderPage(this.mDoc, infodev, bitmap, 
				pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
	}
}
