/*
 * Manages reading marks (highlights, underlines, strike-through lines and notes) on a reflowed
 * CEBX document. It draws them over the current render, turns the live text selection into a new
 * mark, hit-tests taps, and reports a mark's bounds or text. Marks are stored as reflow positions
 * (paragraph index, element index), and a ReflowCalculator bound to the render's structure
 * document turns those positions into rectangles and text. initialize must run first: it creates
 * the text selector and selection UI and caches the render's brief range in mCurLayoutPos.
 * Whenever that range changes, the cache is refreshed and the selection and the mark lists held by
 * the UIs are cleared. Hit-testing queries stored marks over the cached range, while drawing asks
 * the render for its range on every call.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.ui.DeletelineUI;
import com.galvovex.apabikit.readingdata.ui.HighlightUI;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.readingdata.ui.UnderlineUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

public class ReadingDataUIMgr4Reflow extends ReadingDataUIMgr{
	private final static String tag = "ReadingDataUIMgr4Reflow";

	private ReflowRender mReflowRender = null;
	private TextSelectorForReflow mTextSelector = null;
	private NotesUIMgr4Reflow mNotesUIMgr = null;
	/**
	 * Cached range of the last brief render result. isLayoutChanged compares the render against
	 * it, and the hit tests use it as the query range. It is rewritten only by
	 * updateCurLayoutInfo, and by intersects when it is not valid.
	 */
	private CxFlowRenderResult mCurLayoutPos = new CxFlowRenderResult();

	/**
	 * 高亮矩形的UI辅助类
	 */
	private HighlightUI mHighlightUI = new HighlightUI();
	/**
	 * 删除线矩形的UI辅助类
	 */
	private DeletelineUI mDeletelineUI = new DeletelineUI();
	/**
	 * 下划线矩形的UI辅助类
	 */
	private UnderlineUI mUnderlineUI = new UnderlineUI();

	/**
	 * The render may be null; then isReady is false, getRects returns null and initialize fails.
	 */
	public ReadingDataUIMgr4Reflow(Context context, ReflowRender calculator) {
		super(context);

		mReflowRender = calculator;
	}

	/**
	 * 获取划选处理的类
	 */
	@Override
	public TextSelectorForReflow getTextSelector() {
		return mTextSelector;
	}

	/**
	 * 获取笔记的绘制处理的类
	 */
	@Override
	public NotesUIMgr4Reflow getNotesUIMgr() {
		// The note manager is created lazily on first use, bound to the render and given the
		// reading-mode note icon, and is then reused.
		if (mNotesUIMgr != null) {
			return mNotesUIMgr;
		}

		mNotesUIMgr = new NotesUIMgr4Reflow(mReflowRender);
		mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
		return mNotesUIMgr;
	}

	@Override
	public ArrayList<CommonRect> getRects(com.galvovex.apabikit.def.Highlight mark, boolean isForRead) {
		// Returns null when there is no render; otherwise returns the surrounding rectangles
		// between the mark's start and end reflow positions.
		ArrayList<CommonRect> rectsList = null;

		if (mReflowRender == null) {
			return rectsList;
		}

		// A fresh calculator is built on every call, so it always reads the render's current
		// structure document.
		ReflowCalculator reflowCal = new ReflowCalculator();
		reflowCal.setStructureDoc(mReflowRender.getStructureDocWrapper());
		rectsList = reflowCal.getSurroundedRects(mark.getStartRefPos().getReflowPos(), mark.getEndRefPos()
				.getReflowPos());

		return rectsList;
	}

	@Override
	public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine mark, boolean isForRead) {
		// Same computation as the Highlight overload, applied to underline and strike-through
		// marks.
		ArrayList<CommonRect> rectsList = null;

		if (mReflowRender == null) {
			return rectsList;
		}

		ReflowCalculator reflowCal = new ReflowCalculator();
		reflowCal.setStructureDoc(mReflowRender.getStructureDocWrapper());
		rectsList = reflowCal.getSurroundedRects(mark.getStartRefPos().getReflowPos(), mark.getEndRefPos()
				.getReflowPos());

		return rectsList;
	}

	/**
	 * 将划选的文字内容转换成高亮
	 */
	@Override
	public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper) {
		// If the selection's positions cannot be filled, the new object is dropped and null is
		// returned. The selection is cleared only on success, so after a failure it is still there
		// for another attempt.
		Highlight highlight = ReadingDataObjectCreator.getInstance().createHighlight(true);

		if (!extractStartAndEndRef(docWrapper, highlight.getStartRefPos(), highlight.getEndRefPos())) {
			highlight = null;
		} else {
			clearSelected();
		}

		return highlight;
	}

	/**
	 * 将划选的文字内容转换成下划线
	 */
	@Override
	public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper) {
		// Same flow as turnSelectedToHighlight: null on failure, and the selection is cleared only
		// on success.
		UnderLine underline = ReadingDataObjectCreator.getInstance().createUnderline(true);

		if (!extractStartAndEndRef(docWrapper, underline.getStartRefPos(), underline.getEndRefPos())) {
			underline = null;
		} else {
			clearSelected();
		}

		return underline;
	}

	/**
	 * 将划选的文字内容转换成删除线
	 */
	@Override
	public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper) {
		// Same flow again, producing a strike-through mark.
		DeleteLine deleteline = ReadingDataObjectCreator.getInstance().createDeleteline(true);

		if (!extractStartAndEndRef(docWrapper, deleteline.getStartRefPos(), deleteline.getEndRefPos())) {
			deleteline = null;
		} else {
			clearSelected();
		}

		return deleteline;
	}

	/**
	 * 填充对应的位置信息
	 */
	protected boolean extractStartAndEndRef(CEBXDocWrapper docWrapper, RefPos startRef, RefPos endRef) {
		// Fills startRef from the selection's front position and endRef from its tail, reusing one
		// CxFlowPosition for both. The tail is read only after the start succeeded, so a failure
		// at the end still leaves startRef already set. Returns false when there is no selector or
		// nothing is selected.
		boolean filledOK = false;

		if (mTextSelector != null && mTextSelector.haveSelected()) {
			CxFlowPosition flowpos = new CxFlowPosition();

			if (mTextSelector.getFrontReflowPos(flowpos) && startRef.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper)) {
				if (mTextSelector.getTailReflowPos(flowpos) && endRef.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper)) {
					filledOK = true;
				}
			}
		}

		return filledOK;
	}

	/**
	 * 绘制笔记(内部使用)
	 */
	@Override
	protected void drawReadingDatas(Canvas canvas, PageView viewInfo) {
		// The render's current range is fetched on every draw; if that fails, nothing is drawn,
		// not even notes.
		CxFlowRenderResult renderResult = new CxFlowRenderResult();

		if (!mReflowRender.getBriefResultOfRender(renderResult)) {
			ReaderLog.e(tag, "unexpected error 2.");
			return;
		}

		// Each UI reloads its marks from DataAccessor only when its stored range differs from the
		// render's; otherwise it reuses the list it already holds. Passing this as the rects
		// getter lets the UI call back into getRects.
		if (!mHighlightUI.isEqualReflowRange(renderResult)) {
			mHighlightUI.setHighlights(DataAccessor.getInstance().getHighlights(renderResult.posstart,
					renderResult.posend, true));
		}
		mHighlightUI.setReadingDataRectsGetter(this);
		mHighlightUI.draw(canvas, viewInfo);

		if (!mDeletelineUI.isEqualReflowRange(renderResult)) {
			mDeletelineUI.setDeletelines(DataAccessor.getInstance().getDeletelines(renderResult.posstart,
					renderResult.posend, true));
		}
		mDeletelineUI.setReadingDataRectsGetter(this);
		mDeletelineUI.draw(canvas, viewInfo);

		// Drawing order is highlights, then strike-through lines, then underlines, with notes
		// painted last so they sit on top.
		if (!mUnderlineUI.isEqualReflowRange(renderResult)) {
			mUnderlineUI.setUnderlines(DataAccessor.getInstance().getUnderlines(renderResult.posstart,
					renderResult.posend, true));
		}
		mUnderlineUI.setReadingDataRectsGetter(this);
		mUnderlineUI.draw(canvas, viewInfo);

		// 最后绘制便签
		getNotesUIMgr().draw(canvas, viewInfo);
	}

	/**
	 * 根据情况更新layout信息
	 * 
	 * @return 是否更新了LayoutInfo成功了
	 */
	private boolean updateLayoutInfoIfNeed() {
		// An unchanged layout counts as success without touching the cache.
		if (!isLayoutChanged()) {
			return true;
		} else {
			return updateCurLayoutInfo();
		}
	}

	/**
	 * 渲染矩阵是否改变了
	 * 
	 * @return 渲染矩阵的区域是否改变了
	 */
	@Override
	protected boolean isLayoutChanged() {
		// If the render cannot report its range, this returns false, treating the layout as
		// unchanged.
		boolean changed = false;
		CxFlowRenderResult renderResult = new CxFlowRenderResult();

		if (!mReflowRender.getBriefResultOfRender(renderResult)) {
			ReaderLog.e(tag, "unexpected error");
			return changed;
		} else {
			if (!renderResult.equals(mCurLayoutPos)) {
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * 更新布局信息
	 * 
	 * @return 是否更新成功
	 */
	boolean updateCurLayoutInfo() {
		// Writes the render's range straight into the cache. On success it clears the selection
		// and the held mark lists, so the next draw reloads them for the new range.
		if (!mReflowRender.getBriefResultOfRender(mCurLayoutPos)) {
			return false;
		}

		updateReadingData();

		return true;
	}

	private void updateReadingData() {
		clearSelected();
		clearHeldData();
	}

	@Override
	public Rect getReadingDataBounds(Object readingDataObj, PageView viewInfo) {
		// Returns null for any object other than the three line-style marks, which includes notes.
		Rect bounds = null;

		RefPos startRefPos = null;
		RefPos endRefPos = null;

		if (readingDataObj instanceof DeleteLine) {
			DeleteLine deleteline = (DeleteLine) readingDataObj;

			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		} else if (readingDataObj instanceof UnderLine) {
			UnderLine underline = (UnderLine) readingDataObj;

			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		} else if (readingDataObj instanceof Highlight) {
			Highlight hightlight = (Highlight) readingDataObj;

			startRefPos = hightlight.getStartRefPos();
			endRefPos = hightlight.getEndRefPos();
		} else {
			return bounds;
		}

		// Bounds are the bounding box of the mark's text rectangles, converted from logical to
		// client coordinates; the result is null when no rectangle is found.
		ReflowCalculator reflowCal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		ArrayList<CommonRect> flowRects = reflowCal.getCapsulatedTextRects(startRefPos.getReflowPos(), endRefPos.getReflowPos());
		CommonRect rect = ReadingDataUIMgr.getBoundingRect(flowRects);
		if (rect != null) {
			bounds = viewInfo.logicToClient(rect);
		}

		return bounds;
	}

	@Override
	public String getReadingDataText(Object readingDataObj) {
		// Notes return their own stored content rather than document text; unsupported objects
		// return null.
		RefPos startRefPos = null;
		RefPos endRefPos = null;

		if (readingDataObj instanceof DeleteLine) {
			DeleteLine deleteline = (DeleteLine) readingDataObj;

			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		} else if (readingDataObj instanceof UnderLine) {
			UnderLine underline = (UnderLine) readingDataObj;

			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		} else if (readingDataObj instanceof Highlight) {
			Highlight hightlight = (Highlight) readingDataObj;

			startRefPos = hightlight.getStartRefPos();
			endRefPos = hightlight.getEndRefPos();
		} else if (readingDataObj instanceof Note) {
			return ((Note) readingDataObj).mContent.getContent();
		} else {
			return null;
		}

		ReflowCalculator reflowCal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		return reflowCal.getCapsulatedText(startRefPos.getReflowPos(), endRefPos.getReflowPos());
	}

	@Override
	public boolean intersects(RefPos startRefPos, RefPos endRefPos) {
		// When the cache is invalid, it is filled first; the result of that call is not checked.
		if (!mCurLayoutPos.isValid()) {
			mReflowRender.getBriefResultOfRender(mCurLayoutPos);
		}

		// At the document's end the cached range is used as it is.
		if (mCurLayoutPos.docend) {
			return mCurLayoutPos.contains(startRefPos.getReflowPos(), endRefPos.getReflowPos());
		} else {
			// Otherwise a copy is tested, so the cache itself is not altered. The copy's end is
			// raised to the largest paragraph and element index, which makes the tested range
			// open-ended past the current start.
			CxFlowRenderResult tmpPos = new CxFlowRenderResult();

			mCurLayoutPos.getData(tmpPos, true);
			tmpPos.posend.paraIndex = Integer.MAX_VALUE;
			tmpPos.posend.elemIndex = Integer.MAX_VALUE;
			return tmpPos.contains(startRefPos.getReflowPos(), endRefPos.getReflowPos());
		}
	}

	@Override
	protected void setDataChanged(int refContentChanged, Object object) {
	}

	/**
	 * 检测指定的坐标是否点中知识点对象，若有多个知识点对象存在，选择排序在前者返回 注意 step functions :
	 * 如果可以点中多个知识点对象，遵照定义优先级 Note > Deleteline (Strickout) > Underline >
	 * Highlight 如果返回值为null 说明没有点中任何知识点对象
	 * 
	 * @param x
	 * @param y
	 * @param viewInfo
	 * @return 点中的知识点对象
	 */
	@Override
	public Object hitReadingDataObject(int x, int y, PageView viewInfo) {
		// Priority is note, then strike-through, then underline, then highlight; the first hit
		// found is returned.
		Object mark = null;

		mark = getNotesUIMgr().hit(x, y, viewInfo);
		if (mark != null)
			return mark;

		mark = hitDeleteline(x, y, viewInfo);
		if (mark != null)
			return mark;

		mark = hitUnderline(x, y, viewInfo);
		if (mark != null)
			return mark;

		mark = hitHighlight(x, y, viewInfo);
		if (mark != null)
			return mark;

		return null;
	}

	/**
	 * 点中高亮边界
	 */
	public Highlight hitHighlight(int x, int y, PageView viewInfo) {
		// Queries use the cached range rather than the live render, so the result depends on the
		// last layout update. The tap is converted to logical coordinates, and the first highlight
		// in list order whose text rectangles contain it wins.
		ArrayList<Highlight> list = DataAccessor.getInstance().getHighlights(mCurLayoutPos.posstart,
				mCurLayoutPos.posend, true);
		if (list == null)
			return null;

		FloatPoint logicPoint = viewInfo.clientToLogic(new Point(x, y));
		if (logicPoint == null) {
			ReaderLog.e(tag, "should not be null");
			return null;
		}

		ReflowCalculator reflowCal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (Iterator<Highlight> it = list.iterator(); it.hasNext();) {
			Highlight mark = it.next();

			if (hitRange(reflowCal, mark.getStartRefPos(), mark.getEndRefPos(), logicPoint))
				return mark;
		}

		return null;
	}

	public DeleteLine hitDeleteline(int x, int y, PageView viewInfo) {
		// Same search as hitHighlight, applied to strike-through marks.
		ArrayList<DeleteLine> list = DataAccessor.getInstance().getDeletelines(mCurLayoutPos.posstart,
				mCurLayoutPos.posend, true);
		if (list == null)
			return null;

		FloatPoint logicPoint = viewInfo.clientToLogic(new Point(x, y));
		if (logicPoint == null) {
			ReaderLog.e(tag, "should not be null");
			return null;
		}

		ReflowCalculator reflowCal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (Iterator<DeleteLine> it = list.iterator(); it.hasNext();) {
			DeleteLine mark = it.next();

			if (hitRange(reflowCal, mark.getStartRefPos(), mark.getEndRefPos(), logicPoint))
				return mark;
		}

		return null;
	}

	/**
	 * 点中下划线边界
	 */
	public UnderLine hitUnderline(int x, int y, PageView viewInfo) {
		// Same search as hitHighlight, applied to underline marks.
		ArrayList<UnderLine> list = DataAccessor.getInstance().getUnderlines(mCurLayoutPos.posstart,
				mCurLayoutPos.posend, true);
		if (list == null)
			return null;

		FloatPoint logicPoint = viewInfo.clientToLogic(new Point(x, y));
		if (logicPoint == null) {
			ReaderLog.e(tag, "should not be null");
			return null;
		}

		ReflowCalculator reflowCal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (Iterator<UnderLine> it = list.iterator(); it.hasNext();) {
			UnderLine mark = it.next();

			if (hitRange(reflowCal, mark.getStartRefPos(), mark.getEndRefPos(), logicPoint))
				return mark;
		}

		return null;
	}

	/**
	 * 判断点是否落在该区域的文字矩形中 只要有矩形包含该点就返回true
	 * 
	 * @param reflowCal
	 * @param startPos
	 * @param endPos
	 * @param logicPoint
	 * @return 该点是否落在区域中
	 */
	private boolean hitRange(ReflowCalculator reflowCal, RefPos startPos, RefPos endPos, FloatPoint logicPoint) {
		// Returns false when the calculator gives no rectangles, and stops at the first rectangle
		// that contains the point.
		boolean result = false;
		ArrayList<CommonRect> rects = reflowCal.getCapsulatedTextRects(startPos.getReflowPos(), endPos.getReflowPos());

		if (rects != null) {
			for (Iterator<CommonRect> it = rects.iterator(); it.hasNext();) {
				CommonRect rect = it.next();

				if (rect.contains(logicPoint.x, logicPoint.y)) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	@Override
	protected void clearHeldData() {
		// Drops the mark lists held by the three drawing UIs.
		mDeletelineUI.setDeletelines(null);
		mHighlightUI.setHighlights(null);
		mUnderlineUI.setUnderlines(null);
	}

	public boolean initialize(boolean updateCurPageInfo, Magnifiable magnifier) {
		// This branch is taken when the selection UI is missing or not initialized. It builds a
		// new selector and selection UI, attaches the magnifier, and then always refreshes the
		// cache, which also clears any selection.
		if (mSelectionUI == null || !mSelectionUI.isInitOK()) {
			if (mReflowRender == null)
				return false;

			mTextSelector = new TextSelectorForReflow();
			mTextSelector.setRenderCaller(mReflowRender);
			mSelectionUI = new SelectionUI();
			mSelectionUI.initialize(mTextSelector);
			mSelectionUI.setMagnifiable(magnifier);

			if (mReflowRender == null || !updateCurLayoutInfo())
				return false;
		} else {
			// When the selection UI is already set up, only the magnifier is replaced. The cache
			// is refreshed only when the caller asks for it and the render's range has actually
			// changed.
			mSelectionUI.setMagnifiable(magnifier);

			if (updateCurPageInfo) {
				if (mReflowRender == null || !updateLayoutInfoIfNeed())
					return false;
			}
		}

		return true;
	}

	@Override
	public boolean isReady() {
		// Readiness depends only on having a render, not on whether initialize has run.
		return mReflowRender != null;
	}

	/**
	 * 当重新布局的时候，如果有选中的文本内容，则去除选择内容
	 */
	@Override
	public void onLayoutChanged() {
		// The selection is cleared before the refresh; the refresh result is ignored.
		clearSelected();
		updateLayoutInfoIfNeed();
	}

	@Override
	public float getScale() {
		// Returns 0 when there is no render.
		return (mReflowRender == null ? 0 : mReflowRender.getCurScale());
	}

	@Override
	public String getReadingDataText(Object readingDataObj, int pageNo, CEBXPageWrapper pageWrapper) {
		// The page-number variant does not apply to reflowed text and always returns null.
		return null;
	}

	@Override
	public boolean fillNotePos(CEBXDocWrapper docWrapper, Note note){
		// Hands the current text selector to the note manager; that selector is null until
		// initialize has run.
		return getNotesUIMgr().fillNotePos(docWrapper, getTextSelector(), note);
	}
}
