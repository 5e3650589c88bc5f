/*
 * Provides a paged EPUB reading view on top of PageView by tracking a current chapter and page and
 * filling one shared EbParseLayoutResult (`result`) with a target before each drawCurPage call.
 * The target can be a page number, a paragraph/element position, an in-chapter percent or a tag,
 * each paired with its own render option. Chapter wrappers from EPUBDocWrapper are read under the
 * static EPUB_REDER_LOCK, and whole-document percentages are built from each chapter's
 * sizePercent, cached once in chapterPercent. Zoom and orientation changes push new layout
 * parameters and lay the current chapter out again from the stored paragraph/element position.
 * Coordinate conversions move between view pixels and page-relative values by subtracting or
 * adding the margins.
 */
package com.galvovex.apabikit.view.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbChapterInfo;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class EPUBPageViewParent extends PageView {
	/**
	 * Tolerance for comparing float scales, so that a scale within 0.001 of a step counts as equal
	 * to it.
	 */
	protected static final float DELTA_SCALE = 0.001F;
	protected static final float DELTA_PERCENT = 0.001F;
	/**
	 * Static, so every instance shares one lock around chapter wrapper access and page stepping.
	 */
	public static final Object EPUB_REDER_LOCK = new Object();
	protected int hyphen;

	/**
	 * Zoom steps in ascending order; zoom in and zoom out move to the neighbouring entry, and the
	 * first and last entries are the scale bounds.
	 */
	protected float[] mScaleArray = { 0.5F, 0.6F, 0.7F, 0.8F, 1.0F, 1.25F, 1.5F, 2.0F, 2.5F };
	protected float mScale = 2.5F;
	/**
	 * 段落序号
	 */
	protected int mParaIndex = 0;
	/**
	 * 元素序号
	 */
	protected int mElemIndex = 0;
	/**
	 * 章内百分比
	 */
	protected float percent = 0.0F;
	protected boolean mPrePage = true;

	/**
	 * Chapter numbers start at 1; backOnePage sets the page number to -1 when it crosses into the
	 * previous chapter.
	 */
	protected int mCurChapterNo = 1;
	protected int mCurPageNo = 1;
	/**
	 * Null until parse runs, then one size fraction per chapter, stored at index chapterNo - 1.
	 */
	protected ArrayList<Float> chapterPercent = null;

	protected EPUBDocWrapper mDocWrapper = null;
	/**
	 * Navigation methods write the target and a render option here before drawing, and
	 * getCurPercent reads its percent.
	 */
	protected EbParseLayoutResult result;

	/**
	 * True means not pending; it selects 14 or 0 in getSmoothParamBasedOnPendingState.
	 */
	protected boolean mUseSmoothFlag = true;

	public EPUBPageViewParent(Context context, EPUBDocWrapper docWrapper, int chapterCount, int viewWidth, int viewHeight) {
		super(context, chapterCount, viewWidth, viewHeight);
		mDocWrapper = docWrapper;
		// Page box is the view size minus the inherited margins on each side.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);

		result = new EbParseLayoutResult();
	}

	/**
	 * Only recomputes sizes; the layout is not redone here.
	 */
	@Override
	public void setViewBox(int fullWidth, int fullHeight) {
		mPageBoxWidth = fullWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = fullHeight - (mTopMargin + mBottomMargin);
		mViewWidth = fullWidth;
		mViewHeight = fullHeight;
	}

	@Override
	public boolean isMaxScale() {
		return mScale >= mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public boolean isMinScale() {
		return mScale <= mScaleArray[0];
	}

	@Override
	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public float getMinScale() {
		return mScaleArray[0];
	}

	@Override
	public void setParaIndex(int paraIndex) {
		this.mParaIndex = paraIndex;
	}

	@Override
	public int getParaIndex() {
		return mParaIndex;
	}

	@Override
	public void setElemIndex(int elemIndex) {
		this.mElemIndex = elemIndex;
	}

	@Override
	public int getElemIndex() {
		return mElemIndex;
	}

	/**
	 * 清理章节，除当前章节外，所有章节都需要清理
	 */
	public void clearAllChaptersExceptCurrent() {
		synchronized (EPUB_REDER_LOCK) {
			// Chapters are numbered from 1 to GetChapterCount inclusive.
			for (int chapterIndex = 1; chapterIndex <= mDocWrapper.GetChapterCount(); chapterIndex++) {
				if (chapterIndex == mCurChapterNo) {
					continue;
				}
				EPUBChapterWrapper chapterWapper = mDocWrapper.GetChapter(chapterIndex);
				if (chapterWapper != null) {
					chapterWapper.Clear(false);
				}
			}
		}
	}

	@Override
	public boolean isBegin() {
		// Unlike isDocBegin, this also shows a toast when already at the start.
		if (isDocBegin()) {
			ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_prevPage, false);
			return true;
		} else
			return false;
	}

	@Override
	public boolean isEnd() {
		if (isDocEnd()) {
			ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_nextPage, false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isDocBegin() {
		synchronized (EPUB_REDER_LOCK) {
			return mCurChapterNo == 1 && mCurPageNo == 1;
		}
	}

	/**
	 * Only tests in the last chapter or beyond: it probes the next page with a throwaway result so
	 * the shared result is untouched, and a missing chapter wrapper also counts as the end.
	 */
	@Override
	public boolean isDocEnd() {
		if (mCurChapterNo >= mDocWrapper.GetChapterCount()) {
			EPUBChapterWrapper chapterWapper = getChapterWrapper(mCurChapterNo);
			if (chapterWapper == null) {
				return true;
			}
			synchronized (EPUB_REDER_LOCK) {
				EbParseLayoutResult resultTemp = new EbParseLayoutResult();
				EPUBPageWrapper pageWrapper = chapterWapper.GetPage(mCurPageNo + 1, resultTemp);
				if ((pageWrapper == null) || (resultTemp.ret != 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copies only the reading position; scale and the shared result stay as they are.
	 */
	@Override
	public void cloneContent(PageView other) {
		if ((other instanceof EPUBPageViewParent)) {
			EPUBPageViewParent otherview = (EPUBPageViewParent) other;
			this.mCurChapterNo = otherview.mCurChapterNo;
			this.mCurPageNo = otherview.mCurPageNo;
			this.mParaIndex = otherview.mParaIndex;
			this.mElemIndex = otherview.mElemIndex;
		}
	}

	@Override
	public void prevPage(boolean mPreTaskRenderResult) {
		backOnePage();
		drawCurPage(false, true, true);
	}

	@Override
	public void nextPage(boolean mPreTaskRenderResult) {
		headOnePage();
		drawCurPage(false, true, true);
	}

	/**
	 * Because && binds tighter than ||, the first branch runs when the chapter exists and the page
	 * is neither 1 nor 0, and always in chapter 1 or below; otherwise it moves to the previous
	 * chapter with page -1.
	 */
	private void backOnePage() {
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWapper = getChapterWrapper(mCurChapterNo);
			if ((chapterWapper != null) && (mCurPageNo != 1) && (mCurPageNo != 0) || mCurChapterNo <= 1) {
				mCurPageNo -= 1;
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
				ReaderLog.e("EPUBPageViewParent-backOnePage", "mCurChapterNo:" + mCurChapterNo + " mCurPageNo:" + mCurPageNo + " mParamIndex:" + getParaIndex()
						+ "mElementIndex:" + getElemIndex());
			} else {
				ReaderLog.e("EPUBPageViewParent-backOnePage", "chapterWrapper = " + chapterWapper + " mCurPageNo:" + mCurPageNo);

				mCurChapterNo -= 1;
				mCurPageNo = -1;
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
			}
		}
	}

	/**
	 * Advances the page number and probes it with a throwaway result; if that page is absent or
	 * the probe fails, it moves to page 1 of the next chapter, as it also does when the current
	 * chapter has no wrapper.
	 */
	private void headOnePage() {
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWapper = getChapterWrapper(mCurChapterNo);
			if (chapterWapper == null) {
				mCurChapterNo += 1;
				mCurPageNo = 1;
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
			} else {
				mCurPageNo += 1;
				EbParseLayoutResult resultTemp = new EbParseLayoutResult();
				EPUBPageWrapper pageWrapper = chapterWapper.GetPage(mCurPageNo, resultTemp);
				if ((pageWrapper == null) || (resultTemp.ret != 0)) {
					mCurChapterNo += 1;
					mCurPageNo = 1;
				}
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
			}
		}
	}

	protected void clean(int chapterNo) {
		EPUBChapterWrapper chapterWapper = getChapterWrapper(chapterNo);
		if (chapterWapper != null) {
			chapterWapper.Clear(false);
		}
	}

	/**
	 * Adds the full fractions of all earlier chapters plus the current chapter's fraction scaled
	 * by result.percent; with fractions 0.2, 0.3, 0.5, chapter 2 and result.percent 0.5 the answer
	 * is 0.2 + 0.15 = 0.35.
	 */
	public float getCurPercent() {
		synchronized (EPUB_REDER_LOCK) {
			if (mDocWrapper.GetChapterCount() != 0) {
				parseChapterPercentInfo();
				float docPercent = 0.0F;
				for (int chapterIndex = 1; chapterIndex < mCurChapterNo; chapterIndex++) {
					docPercent += chapterPercent.get(chapterIndex - 1).floatValue();
				}

				// A chapter number below 1 leaves the loop unrun and would index before the list,
				// so it returns 0 instead.
				if (mCurChapterNo - 1 < 0) {
					return 0.0F;
				}
				docPercent += chapterPercent.get(mCurChapterNo - 1).floatValue() * result.percent;
				// Percent calculation loads chapter info, so every other chapter is released
				// afterwards.
				clearAllChaptersExceptCurrent();
				return docPercent;
			}
			return 0.0F;
		}
	}

	/**
	 * Returns the percent field, not result.percent.
	 */
	public float getCurPercentInChapter() {
		return this.percent;
	}

	public void parseToPercent(float curPositionPercent) {
		changePercent2InChapter(curPositionPercent);
	}

	/**
	 * Needs chapterPercent already filled, since it does not call parseChapterPercentInfo; the
	 * loop's second operand only increments chapterIndex and is true for any positive index.
	 */
	private void changePercent2InChapter(float percent) {
		int chapterIndex = 1;
		float sumChapterPercent = 0.0F;
		do {
			sumChapterPercent += chapterPercent.get(chapterIndex - 1).floatValue();
		} while (percent - sumChapterPercent > 0.001F && (chapterIndex += 1) != 0);

		// Example with fractions 0.2, 0.3, 0.5 and percent 0.35: the loop stops at chapter 2 with
		// sum 0.5, so the part inside the chapter is 0.3 - 0.15 = 0.15 and the in-chapter share is
		// 0.15 / 0.3 = 0.5.
		float curChapterProcessPercent4Doc = chapterPercent.get(chapterIndex - 1).floatValue() - (sumChapterPercent - percent);

		float curChapterProcessPercent4Chapter = curChapterProcessPercent4Doc / chapterPercent.get(chapterIndex - 1).floatValue();
		result.setRenderOption(3);
		result.percent = curChapterProcessPercent4Chapter;
		// Releases the chapter being left before switching the current number.
		if (chapterIndex != mCurChapterNo) {
			clean(mCurChapterNo);
		}
		mCurChapterNo = chapterIndex;
	}

	public void parseChapterPercentInfo() {
		int chapterCount = mDocWrapper.GetChapterCount();
		if (chapterCount != 0)
			parse(chapterCount);
	}

	/**
	 * Built only on the first call; later calls return the cached list unchanged.
	 */
	private ArrayList<Float> parse(int chapterCount) {
		if (chapterPercent == null) {
			chapterPercent = new ArrayList<Float>();
			for (int chapterNo = 1; chapterNo <= chapterCount; chapterNo++) {
				float percent = getChapterPercent(chapterNo);
				chapterPercent.add(Float.valueOf(percent));
			}
		}
		return chapterPercent;
	}

	private float getChapterPercent(int chapterIndex) {
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWrapper = getChapterWrapper(chapterIndex);
			// A chapter without a wrapper contributes a zero fraction.
			if (chapterWrapper == null) {
				return 0.0F;
			}
			EbChapterInfo chapterInfo = chapterWrapper.GetChapterInfo();
			return chapterInfo.sizePercent;
		}
	}

	/**
	 * Returns a 1-based chapter index equal to the number of fractions summed; percent 0.35 with
	 * fractions 0.2, 0.3, 0.5 gives index 2 and 0.15 / 0.3 = 0.5, and a percent of 0.001 or less
	 * gives index 0 with percent 0.
	 */
	public DocPositionInfo getPositionInfo(float percent) {
		float sumPercent = 0.0F;
		int i = 0;
		parseChapterPercentInfo();
		while (percent - sumPercent > 0.001F) {
			sumPercent += chapterPercent.get(i).floatValue();
			i++;
		}
		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = i;
		if (posInfo.index == 0)
			posInfo.percent = 0.0F;
		else {
			float percentInChapterDoc = percent - (sumPercent - chapterPercent.get(i - 1).floatValue());

			posInfo.percent = (percentInChapterDoc / chapterPercent.get(i - 1).floatValue());
			
			ReaderLog.t("EPUBPageViewParent", "posInfo.percent = ", posInfo.percent);
		}
		return posInfo;
	}

	/**
	 * Marks the view as going to a page, then runs the percent lookup off the UI thread in
	 * GotoPageTask.
	 */
	public void gotoPosition(float postionPercent) {
		this.mIsGoingToPage = true;
		GotoPageTask task = new GotoPageTask();
		task.execute(new Float[] { Float.valueOf(postionPercent) });
	}

	/**
	 * Only result.pageNo carries the page; mCurPageNo keeps its old value here.
	 */
	public void gotoChapterPage(int chapterNo, int pageNo) {
		mCurChapterNo = chapterNo;
		result.pageNo = pageNo;
		result.setRenderOption(1);

		drawCurPage(false, false, false);
	}

	public void gotoChapterTag(int chapterNo, String tag) {
		// Releases the old chapter before jumping; a null tag means page 1.
		if (chapterNo != mCurChapterNo)
			clean(mCurChapterNo);
		if (tag == null) {
			gotoChapterPage(chapterNo, 1);
		} else {
			gotoChapterDest(chapterNo, tag);
		}
	}

	private void gotoChapterDest(int chapterNo, String tag) {
		mCurChapterNo = chapterNo;
		result.tag = tag;
		result.setRenderOption(4);
		drawCurPage(false, false, false);
	}

	/**
	 * Uses the same render option as parseToFlow, positioned by paragraph and element index.
	 */
	public void gotoPos(int chapterNo, CommonReflowPosition flowPos) {
		mCurChapterNo = chapterNo;
		result.paraIndex = flowPos.paraIndex;
		result.elemIndex = flowPos.elemIndex;
		result.setRenderOption(2);
		drawCurPage(false, true, true);
	}

	protected int getHyphenLanguage() {
		return this.hyphen;
	}

	public void setHyphenLanguage(int hyphen) {
		this.hyphen = hyphen;
	}

	protected EPUBChapterWrapper getChapterWrapper(int chapterNo) {
		EPUBChapterWrapper chapterWrapper = null;
		chapterWrapper = mDocWrapper.GetChapter(chapterNo);
		if (chapterWrapper == null) {
			return null;
		}
		return chapterWrapper;
	}

	@Override
	public void onPageZoomOut() {
		// Already at the smallest step: shows a toast and keeps the layout.
		if (Math.abs(mScale - mScaleArray[0]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
		} else {
			// Scans from the largest step down for the first one smaller than the current scale,
			// so 1.1 becomes 1.0.
			float newScale = mScale;
			int nScale = mScaleArray.length - 1;
			while (nScale >= 0) {
				if (mScaleArray[nScale] < newScale) {
					newScale = mScaleArray[nScale];
					break;
				}
				nScale--;
			}
			mScale = newScale;
			parseToFlow();
			drawCurPage(false, true, true);
		}
	}

	@Override
	public void onPageZoomIn() {
		if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
		} else {
			// Takes the first step larger than the current scale, so 1.1 becomes 1.25.
			float newScale = mScale;
			for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
				if (mScaleArray[nScale] > newScale) {
					newScale = mScaleArray[nScale];
					break;
				}
			}

			mScale = newScale;
			parseToFlow();
			drawCurPage(false, true, true);
		}
	}

	/**
	 * Releases chapter layouts, pushes new layout parameters, then asks for a layout from the
	 * stored paragraph and element so the reading position survives the change; nothing happens
	 * when the current chapter has no wrapper.
	 */
	protected void parseToFlow() {
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);
			if (chapterWrapper != null) {
				cleanChapter(mCurChapterNo);
				setLayoutParam();
				result.setRenderOption(2);
				result.paraIndex = mParaIndex;
				result.elemIndex = mElemIndex;
			}
		}
	}

	/**
	 * Parameter shadows the field; the current chapter gets Clear(true) and then every chapter,
	 * current included, gets Clear(false). The wrapper must exist, which parseToFlow checks first.
	 */
	private void cleanChapter(int mCurChapterNo) {
		getChapterWrapper(mCurChapterNo).Clear(true);
		int chapterCount = mDocWrapper.GetChapterCount();
		for (int chapterNo = 1; chapterNo <= chapterCount; chapterNo++) {
			EPUBChapterWrapper epubChapterWrapper = getChapterWrapper(chapterNo);
			if (epubChapterWrapper != null) {
				epubChapterWrapper.Clear(false);
			}
		}
	}

	/**
	 * Converts the view size and the margins from dots to millimetres at the screen density; the
	 * vertical box spans the whole view, the horizontal box and margins are zero, and zoom is the
	 * current scale.
	 */
	private void setLayoutParam() {
		EbLayoutParam layout = new EbLayoutParam();
		int dpi = getDensityDpi();
		layout.dpi = dpi;
		layout.fontCharsets = registFontStyle();
		float boxRight = LengthConverter.dotsToMilliMeters(mViewWidth, dpi);
		float boxBottom = LengthConverter.dotsToMilliMeters(mViewHeight, dpi);
		layout.boxVertical = new CommonBox(0.0F, 0.0F, boxRight, boxBottom);
		layout.fontSize = 10.0F;
		layout.maxFontSize = 0.0F;
		layout.marginOption = 1;
		layout.screenDirection = 0;
		layout.boxHorizontal = new CommonBox(0.0F, 0.0F, 0.0F, 0.0F);
		float marginLeft = LengthConverter.dotsToMilliMeters(mLeftMargin, dpi);
		float marginRight = LengthConverter.dotsToMilliMeters(mRightMargin, dpi);
		float marginTop = LengthConverter.dotsToMilliMeters(mTopMargin, dpi);
		float marginBottom = LengthConverter.dotsToMilliMeters(mBottomMargin, dpi);
		layout.marginVertical = new CommonMargin(marginTop, marginBottom, marginLeft, marginRight);
		layout.marginHorizontal = new CommonMargin(0.0F, 0.0F, 0.0F, 0.0F);

		layout.zoom = mScale;

		// Language comes from the settings, not from the hyphen field.
		layout.language = SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
		mDocWrapper.SetDefaultLayoutParam(layout);
	}

	/**
	 * Both the English and Chinese font paths and their file names must be non-empty, otherwise
	 * null is returned and used as the charset; each font is registered under its file name.
	 */
	private EbFontCharsets registFontStyle() {
		EbFontCharsets charset = null;

		String fontPathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
		String fontPathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();

		if (fontPathEn == null || fontPathEn.length() == 0 || fontPathCn == null || fontPathCn.length() == 0) {
			return null;
		}
		String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
		String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
		if (fontNameEn == null || fontNameEn.length() == 0 || fontNameCn == null || fontNameCn.length() == 0)
			return null;
		registerFontIntoKit(fontNameEn, fontPathEn);
		registerFontIntoKit(fontNameCn, fontPathCn);
		charset = new EbFontCharsets();
		charset.SetChineseFont(fontNameCn);
		charset.SetEnglishFont(fontNameEn);
		return charset;
	}

	/**
	 * Rejects empty names or paths before registering; the caller ignores the return value.
	 */
	private boolean registerFontIntoKit(String registerName, String fontFilePath) {
		CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
		boolean ret = false;
		if (fileWrapper == null) {
			return false;
		}
		if (fontFilePath == null || fontFilePath.length() == 0) {
			return false;
		}
		if (registerName == null || registerName.length() == 0) {
			return false;
		}
		ret = fileWrapper.RegisterFontFaceName(registerName, fontFilePath);
		if (ret == false) {
			return true;
		}
		return false;
	}

	@Override
	public float getScale() {
		return mScale;
	}

	/**
	 * Clamps the scale and redoes the layout without drawing; returns false when the value had to
	 * be clamped.
	 */
	@Override
	public boolean setScale(float scale) {
		boolean value = setInitScale(scale);
		setInitScale(scale);
		parseToFlow();
		return value;
	}

	public void setScreenOrientation() {
		parseToFlow();
	}

	/**
	 * Returns true for a scale within tolerance of the current one or inside the range; it does
	 * not snap to steps, so 1.1 is kept, while 3.0 becomes 2.5 and returns false.
	 */
	public boolean setInitScale(float scale) {
		if (Math.abs(scale - mScale) < DELTA_SCALE) {
			return true;
		}
		boolean isScaleChange = false;
		if (scale < mScaleArray[0]) {
			mScale = mScaleArray[0];
			isScaleChange = true;
		} else {
			if (scale > mScaleArray[mScaleArray.length - 1]) {
				mScale = mScaleArray[mScaleArray.length - 1];
				isScaleChange = true;
			}else{
				mScale = scale;
			}
		}
	
		return !isScaleChange;
	}

	public int getChapterCount() {
		return mDocWrapper.GetChapterCount();
	}

	public int getCurChapterNo() {
		return mCurChapterNo;
	}

	public int getCurPageNo() {
		return mCurPageNo;
	}

	public void setCurPageNo(int pageNo) {
		mCurPageNo = pageNo;
	}

	public void setCurChapterNo(int chapterNo) {
		mCurChapterNo = chapterNo;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) {
		return super.drawCurPage(bHistory, bInvalidate, bPrompt);
	}

	public void setPrePage(boolean mPrePage) {
		this.mPrePage = mPrePage;
	}

	public boolean getPrePage() {
		return this.mPrePage;
	}

	/**
	 * Result is the overlap of the page boxes the wrapper returns for options 1 and 0.
	 */
	protected CommonRect getBox(EPUBPageWrapper pageWrapper) {
		CommonRect rcPage = pageWrapper.GetPageBox(1);

		CommonRect rcPagePhysical = pageWrapper.GetPageBox(0);

		return getBoxIntersect(rcPage, rcPagePhysical);
	}

	/**
	 * With no overlap the rectangle keeps its default CommonRect values.
	 */
	private CommonRect getBoxIntersect(CommonRect rctComparison1, CommonRect rctComparison2) {
		CommonRect box = new CommonRect();
		if (isIntersect(rctComparison1, rctComparison2)) {
			box.SetRectValue(max(rctComparison1.left, rctComparison2.left), max(rctComparison1.top, rctComparison2.top), min(rctComparison1.right, rctComparison2.right),
					min(rctComparison1.bottom, rctComparison2.bottom));
		}
		return box;
	}

	private float min(float ft1, float ft2) {
		return ft1 > ft2 ? ft2 : ft1;
	}

	private float max(float ft1, float ft2) {
		return ft1 < ft2 ? ft2 : ft1;
	}

	/**
	 * Strict comparisons mean rectangles that only touch at an edge still count as intersecting.
	 */
	private boolean isIntersect(CommonRect rctComparison1, CommonRect rctComparison2) {
		if ((rctComparison1.left > rctComparison2.right) || (rctComparison1.right < rctComparison2.left) || (rctComparison1.top > rctComparison2.bottom)
				|| (rctComparison1.bottom < rctComparison2.top)) {
			return false;
		} else {
			return true;
		}
	}

	protected int getSmoothParamBasedOnPendingState() {
		return mUseSmoothFlag ? 14 : 0;
	}

	/**
	 * Each coordinate is divided by ten, passed to milliMetersToDots at the screen density and
	 * truncated; unlike the point version, no margins are added.
	 */
	@Override
	public Rect logicToClient(CommonRect docRect) {
		Rect result = new Rect();
		int dpi = getDensityDpi();
		float left = docRect.left / 10.0F;
		float top = docRect.top / 10.0F;
		float right = docRect.right / 10.0F;
		float bottom = docRect.bottom / 10.0F;

		result.left = (int) LengthConverter.milliMetersToDots(left, dpi);
		result.top = (int) LengthConverter.milliMetersToDots(top, dpi);
		result.right = (int) LengthConverter.milliMetersToDots(right, dpi);
		result.bottom = (int) LengthConverter.milliMetersToDots(bottom, dpi);

		return result;
	}

	@Override
	protected int getHorizontalBlankLength() {
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}

	/**
	 * Subtracts the margins only, with no unit conversion.
	 */
	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		CommonRect result = new CommonRect();
		result.left = (clientRt.left - mLeftMargin);
		result.top = (clientRt.top - mTopMargin);
		result.right = (clientRt.right - mLeftMargin);
		result.bottom = (clientRt.bottom - mTopMargin);
		return result;
	}

	@Override
	public Point logicToClient(FloatPoint pt) {
		Point result = new Point();
		// Adds the margins and rounds half up by truncating after adding 0.5, so x 3.6 with a left
		// margin of 10 gives 14.
		result.x = ((int) (pt.x + mLeftMargin + 0.5F));
		result.y = ((int) (pt.y + mTopMargin + 0.5F));
		return result;
	}

	@Override
	public FloatPoint clientToLogic(Point pt) {
		FloatPoint result = new FloatPoint();
		result.x = (pt.x - mLeftMargin);
		result.y = (pt.y - mTopMargin);
		return result;
	}

	@Override
	public void zeroOffsets() {
		setOffsetX(0.0F);
		setOffsetY(0.0F);
	}

	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}

	@Override
	public void clearPendingState() {
		mUseSmoothFlag = true;
	}

	@Override
	public boolean isPendingState() {
		return !mUseSmoothFlag;
	}

	@Override
	public void setPendingState() {
		mUseSmoothFlag = false;
	}

	@Override
	public boolean haveSameCoordsSystems() {
		return true;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		// The offset from the view to the page image is just the left and top margins.
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
		return true;
	}

	public EPUBDocWrapper getDocWrapper() {
		return this.mDocWrapper;
	}

	/**
	 * Creates the shared result if missing and targets the current page with the given render
	 * option.
	 */
	public void setParseOption(int parseOption) {
		if (result == null) {
			result = new EbParseLayoutResult();
		}
		result.pageNo = mCurPageNo;
		result.setRenderOption(parseOption);
	}

	/**
	 * Shows a modal progress dialog on the UI thread, resolves the percent to a chapter and
	 * in-chapter percent on a background thread, then draws and clears the going-to-page flag back
	 * on the UI thread.
	 */
	private class GotoPageTask extends AsyncTask<Float, Void, Integer> {
		private ProgressDialog mProgress;

		private GotoPageTask() {

		}

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setIcon(android.R.drawable.ic_popup_sync);
			mProgress.setMessage(mContext.getString(R.string.prompt_goto_page));
			mProgress.setCancelable(false);
			mProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Float... params) {
			float percent = params[0].floatValue();
			parseToPercent(percent);
			return Integer.valueOf(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgress.dismiss();
			drawCurPage(false, false, false);
			// doInBackground always returns 0, so this invalidate always runs.
			if (result.intValue() == 0) {
				invalidate();
			}
			mIsGoingToPage = false;
			super.onPostExecute(result);
		}
	}

}
