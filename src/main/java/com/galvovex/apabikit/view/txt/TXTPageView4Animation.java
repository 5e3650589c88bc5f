/*
 * A text page view used for page-turn animation: it keeps a volume view and moves a page between
 * views by packing its start offset, end offset and native page wrapper into a TxtRenderResult,
 * then unpacking it in another view. Begin and end checks fall through to the parent's offset or
 * page-number logic.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TXTDocWrapper;

public class TXTPageView4Animation extends TXTPageViewParent {
	public TXTPageView4Animation(Context context) {
		super(context);
	}

	public TXTPageView4Animation(Context context, TXTDocWrapper docWrapper, TPKDocInfo docInfo, TPKFont mFont,
			VolumeView volumeView, int viewWidth, int viewHeight) {
		super(context, docWrapper, docInfo, mFont, viewWidth, viewHeight);
		this.mVolumeView = volumeView;
	}

	/**
	 * Draws the selection first and the extra drawer after it, so the extra marks land on top;
	 * either one may be absent.
	 */
	@Override
	public void drawSelectContent(Canvas canvas) {
		if (mContentSelector != null) {
			mContentSelector.draw(canvas);
		}
		if (mExtraDrawer != null) {
			mExtraDrawer.draw(canvas);
		}
	}

	@Override
	public boolean isDocBegin() {
		return isBeginReached();
	}

	@Override
	public boolean isDocEnd() {
		return isEndReached();
	}

	@Override
	public void setMargin(int left, int right, int top, int bottom) {
		super.setMargin(left, right, top, bottom);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	/**
	 * Results of any other type are ignored. The page wrapper is shared by reference, so both
	 * views end up holding the same native page.
	 */
	@Override
	public void cloneContent(CxFlowRenderResult renderResult) {
		if (renderResult instanceof TxtRenderResult) {
			TxtRenderResult position = (TxtRenderResult) renderResult;
			setStartOffset(position.mStartOffset);
			setCurrentOffset(position.mCurrentOffset);
			pageObj = position.page;
		}
	}

	/**
	 * Inverse of cloneContent: the result carries this view's offsets and its current wrapper
	 * reference.
	 */
	@Override
	public CxFlowRenderResult getRenderResult() {
		TxtRenderResult position = new TxtRenderResult();
		position.mCurrentOffset = getCurrentOffset();
		position.mStartOffset = getStartOffset();
		position.page = pageObj;
		return position;
	}

	@Override
	public ContentSelector getContentSelector() {
		return mContentSelector;
	}

	@Override
	public void setContentSelector(ContentSelector selector) {
		this.mContentSelector = selector;
	}
}
