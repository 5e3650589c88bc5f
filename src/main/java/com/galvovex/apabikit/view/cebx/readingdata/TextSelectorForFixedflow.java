/*
 * Handles text selection on one fixed-layout CEBX page, delegating word hits, text extraction and
 * reference positions to a FixedCalculator bound to that page. The selection lives in
 * mSelectionInfo as a list of rectangles plus text. Its head and tail points come from the first
 * and last rectangle, and they are fed back to the calculator when a handle moves. setPageWrapper
 * replaces the calculator when the page changes, and checkPageObject confirms under the render
 * lock that the calculator still holds the render's current page.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * 定版流的文字选择者，需要辅助类，FixedCalculator来协助完成操作
 * 
 */
public class  TextSelectorForFixedflow extends TextSelector {
	private FixedCalculator mCalculator = null;

	/**
	 * Leaves the calculator null, so isReadyForSelection is false until setPageWrapper is called.
	 */
	public TextSelectorForFixedflow() {
		super();
	}

	public TextSelectorForFixedflow(CEBXPageWrapper pageWrapper) {
		mCalculator = new FixedCalculator(pageWrapper);
	}

	/**
	 * 设置正在操作当前页的信息，fixedrender随着用户操作的进行，当前处理的页很可能被修改
	 * 只要没有修改当前页，通知TextSelectorForFixedflow可以正常工作
	 * 在修改没有完成之前，禁止调用TextSelectorForFixedflow的方法
	 * 
	 * @param pageWrapper
	 */
	public void setPageWrapper(CEBXPageWrapper pageWrapper) {
		mCalculator = new FixedCalculator(pageWrapper);
	}

	/**
	 * 验证页面的有效性
	 * 
	 * @param render
	 * @return 当前页是否与计算器持有的页一致
	 */
	public boolean checkPageObject(FixedflowRender render) {
		boolean checked = false;

		// 使用锁来保证，验证过程与翻页操作互斥运行
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			// The page objects are compared by reference, so a page fetched again as a different
			// object fails the check.
			if (mCalculator != null && render.getDocWrapper().GetPage(render.getCurPageNo()) == mCalculator.getPageObj()) {
				checked = true;
			}
		}
		
		return checked;
	}

	@Override
	public boolean isReadyForSelection() {
		return mCalculator != null;
	}

	@Override
	public HitStatus getHitState() {
		return mHitState;
	}

	@Override
	public SelectedInfo getSelectedInfo() {
		return mSelectionInfo;
	}

	/**
	 * Copies the rectangle with the smallest top into the caller's rect; on ties the earliest one
	 * is kept. Returns false when nothing is selected.
	 */
	public boolean getTopRowBound(CommonRect rect) {

		if (haveSelected()) {
			CommonRect topRect = mSelectionInfo.rects.get(0);
			for (CommonRect r : mSelectionInfo.rects) {
				if (r.top < topRect.top) {
					topRect = r;
				}
			}
			topRect.copyTo(rect);
			return true;
		}

		return false;
	}

	@Override
	public boolean hitWords(FloatPoint p, boolean keepOldIfMiss) {
		// A valid hit replaces the selection and repositions the handles. On a miss, the old
		// selection is either kept or cleared to eNothing, depending on keepOldIfMiss.
		SelectedInfo info = mCalculator.hitWord(p, true);

		if (info != null && info.isValid()) {
			mSelectionInfo = info;
			return updateHandlesPos();
		} else {
			if (!keepOldIfMiss) {
				clearOldSelectionInfo();
			}

			return false;
		}

	}

	private void clearOldSelectionInfo() {
		mSelectionInfo = null;
		mHitState = HitStatus.eNothing;
	}

	@Override
	protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newHeadPos) {
		// The tail point stays fixed and the text is re-queried from the new head; the end-move
		// case mirrors this with a fixed head.
		mSelectionInfo = mCalculator.getTextContent(newHeadPos, getTailPos4CallKernel());
	}

	@Override
	protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
		mSelectionInfo = mCalculator.getTextContent(getHeadPos4CallKernel(), newEndPos);
	}

	private FloatPoint getHeadPos4CallKernel() {
		// The point is taken one unit inside the left edge at the vertical middle so it lands
		// inside the first rectangle; for example, left 10, top 20 and bottom 40 give the point
		// (11, 30).
		CommonRect rect = mSelectionInfo.rects.get(0);
		return new FloatPoint(rect.left + 1, (rect.top + rect.bottom) / 2f);
	}

	private FloatPoint getTailPos4CallKernel() {
		// Mirrors the head point one unit inside the last rectangle's right edge; for example,
		// right 100, top 20 and bottom 40 give the point (99, 30).
		CommonRect rect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
		return new FloatPoint(rect.right - 1, (rect.top + rect.bottom) / 2f);
	}

	public boolean getStartRefPos(int pageNo, RefPos pos, CxGRefElemPos pageObjPos) {
		FloatPoint headPos = getHeadPos4CallKernel();
		// The reference position is looked up at the head point, so it follows the first selected
		// rectangle.
		return mCalculator.getRefPos(headPos.x, headPos.y, pos, pageNo, pageObjPos);
	}

	public boolean getEndRefPos(int pageNo, RefPos pos, CxGRefElemPos pageObjPos) {
		FloatPoint tailPos = getTailPos4CallKernel();
		return mCalculator.getRefPos(tailPos.x, tailPos.y, pos, pageNo, pageObjPos);
	}

	@Override
	public boolean doSelectAllContent() {
		// Reuses the existing rectangle list when there is one, refills it with every text
		// rectangle on the page, and stores the returned text. The outcome is judged by the
		// selection's validity.
		if( mSelectionInfo.rects == null)
			mSelectionInfo.rects = new ArrayList<CommonRect>();
		else 
			mSelectionInfo.rects.clear();

		mSelectionInfo.text = mCalculator.getTextRectsOfAllPage(mSelectionInfo.rects);
		
		return mSelectionInfo.isValid();
	}
}
