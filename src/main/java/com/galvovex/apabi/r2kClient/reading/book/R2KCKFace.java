/*
 * Wraps the reader's search panel: initialize looks up the panel layout, the keyword box and three
 * buttons in a host Activity, attaches the caller's listeners and raises the soft keyboard. After
 * that, show toggles the whole panel and hides the keyboard first when it closes, while
 * setFaceState picks which of the previous and next buttons are visible. The chosen combination is
 * kept in mCurFaceIndex, so a repeated request for the same face skips the visibility calls.
 * getKeyWord and the setFace methods use the views without null checks, so initialize must run
 * first.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * 负责实现对搜索界面的统一管理，因为整个搜索界面在不同的格式都会出现，所以提取出来，统一进行管理 ,搜索面板的所有设置，都需要在此处做好
 * 
 * 已实现功能：
 * A、“下一个”按钮的显示
 * B、“上一个”按钮的显示
 * C、重新模式化搜索界面的对象和相关操作
 * D、向外部提供相关接口来移动、隐藏、显示、给出搜索界面的大小以及更进一步细节控制
 */
public class R2KCKFace {
	/**
	 * 只有一个“下一个”，“上一个””按钮不显示；
	 */
	private static final int INDEX_INITFACE = 0;

	/**
	 * 只有一个“下一个”按钮显示,最后一个不显示
	 */
	private static final int INDEX_ONLYNEXT = 1;

	/**
	 * “下一个”按钮不显示，“上一个”按钮显示；
	 */
	private static final int INDEX_ONLYPREV = 2;

	/**
	 * 两个按钮都显示
	 * 搜索面板初始没有“上一个”按钮，需显示出来
	 */
	private static final int INDEX_BOTH = 3;

	/**
	 * Face last applied by a setFace method; each one compares against it and returns early when
	 * nothing changes. It starts at INDEX_BOTH.
	 */
	private int mCurFaceIndex = INDEX_BOTH;

	/**
	 * 专门负责管理“上一个”按钮
	 */
	private ImageButton mPrevBtn = null;
	/**
	 * “下一个”按钮
	 */
	private ImageButton mNextBtn = null;
	/**
	 * “关键字”输入栏
	 */
	private EditText mEditText = null;
	/**
	 * “搜索整本书”按钮
	 */
	private ImageButton mSearchBtn = null;
	
	private RelativeLayout mLayout = null;

	/**
	 * 该方法需要由使用者调用,且只能调用一次
	 * 
	 * @param parentAtv 父Activity
	 * @param parentLayoutId 父Layout
	 * @param searchResId 搜索按钮ID
	 * @param previousBtnId 上一个按钮ID
	 * @param nextBtnId 下一个按钮ID
	 * @param inputBoxId 输入框ID
	 * @param searchBtnListener 搜索按钮监听事件
	 * @param prevListener 上一个监听事件
	 * @param nextListener 下一个监听事件
	 * @param inputBoxListener 输入框监听事件
	 */
	public void initialize(Activity parentAtv, int parentLayoutId, int searchResId, int previousBtnId, int nextBtnId, int inputBoxId,
			View.OnClickListener searchBtnListener, View.OnClickListener prevListener, View.OnClickListener nextListener,
			View.OnKeyListener inputBoxListener) {
		// Each lookup assumes the id exists in parentAtv's content view with exactly this widget
		// type; a missing id yields null and the listener calls below throw.
		mLayout = (RelativeLayout)parentAtv.findViewById(parentLayoutId);
		mPrevBtn = (ImageButton) parentAtv.findViewById(previousBtnId);
		mNextBtn = (ImageButton) parentAtv.findViewById(nextBtnId);
		mEditText = (EditText) parentAtv.findViewById(inputBoxId);
		mSearchBtn = (ImageButton) parentAtv.findViewById(searchResId);
		mSearchBtn.setOnClickListener(searchBtnListener);
		mNextBtn.setOnClickListener(nextListener);
		mPrevBtn.setOnClickListener(prevListener);
		mEditText.setOnKeyListener(inputBoxListener);
		// Focuses the keyword box and asks the input method for the keyboard at once, so the panel
		// opens ready for typing.
		R2KCKUIUtils.showSoftInput(parentAtv, mEditText);
	}

	
	private void setCurFaceIndex(int faceIndex) {
		mCurFaceIndex = faceIndex;
	}

	private int getCurFaceIndex() {
		return mCurFaceIndex;
	}
	

	public EditText getContentEditText() {
		return mEditText;
	}

	public ImageButton getNextBtn() {
		return mNextBtn;
	}

	public ImageButton getPreviousBtn() {
		return mPrevBtn;
	}

	public ImageButton getSearchBtn() {
		return mSearchBtn;
	}
	
	/**
	 * 设置搜索面板是否有效
	 * @param show 显示或隐藏
	 */
	public void show(boolean show) {
		// Calling before initialize does nothing instead of crashing.
		if (mLayout == null) {
			return;
		}
		if (!show) {
			// The keyboard is dismissed while the edit box is still visible, before the panel goes
			// GONE; an EditText argument selects the View overload.
			R2KCKUIUtils.hideVirtualKeyboard(mEditText.getContext(), mEditText);
		}
		mLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean isShowing() {
		if (mLayout == null) {
			return false;
		} else {
			return mLayout.getVisibility() == View.VISIBLE ? true : false;
		}
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}
	
	/**
	 * Gives 0 before initialize and also before the layout has been measured.
	 */
	public int getHeight() {
		return mLayout == null ? 0 : mLayout.getHeight();
	}
	
	/**
	 * Throws if initialize has not run, because mEditText is used here without a null check.
	 */
	public String getKeyWord() {
		Editable editable = mEditText.getText();
		String key = String.valueOf(editable);
		return key;
	}
	
	/**
	 * Returns false and changes nothing when the box is missing or key is null; an empty string is
	 * accepted and clears the box.
	 */
	public boolean setKeyWord(String key) {
		boolean rslt = false;
		if (mEditText != null && key != null) {
			mEditText.setText(key);
			rslt = true;
		}
		return rslt;
	}

	/**
	 * 设置当前界面的状态
	 * @param showPrevBtn 是否显示“上一个”按钮
	 * @param showNextBtn 是否显示“下一个”按钮
	 */
	public void setFaceState(boolean showPrevBtn, boolean showNextBtn) {
		boolean hasPrev = showPrevBtn;
		boolean hasNext = showNextBtn;
		// Maps the two flags onto the four faces; for example (false, true) selects
		// setFaceWithNext, which shows only the next button.
		if (! hasPrev && ! hasNext){
			setInitFace();
		} else if(! hasPrev && hasNext) {
			setFaceWithNext();
		} else if(hasPrev && ! hasNext) {
			setFaceWithPrev();
		} else { // (hasPrev && hasNext)
			setFaceWithBothPrevAndNext();
		}
	}
	
	/**
	 * 只有一个“下一个”，“上一个””按钮不显示；
	 */
	public void setInitFace() {
		if (getCurFaceIndex() == INDEX_INITFACE) {
			return ;
		}
		mNextBtn.setVisibility(View.GONE);
		mPrevBtn.setVisibility(View.GONE);
		setCurFaceIndex(INDEX_INITFACE);
	}
	
	/**
	 * 只有一个“下一个”按钮显示,最后一个不显示
	 */
	public void setFaceWithNext() {
		if (getCurFaceIndex() == INDEX_ONLYNEXT) {
			return ;
		}
		mNextBtn.setVisibility(View.VISIBLE);
		mPrevBtn.setVisibility(View.GONE);
		setCurFaceIndex(INDEX_ONLYNEXT);
	}
	
	/**
	 * “下一个”按钮不显示，“上一个”按钮显示；
	 */
	public void setFaceWithPrev() {
		if (getCurFaceIndex() == INDEX_ONLYPREV) {
			return ;
		}
		mNextBtn.setVisibility(View.GONE);
		mPrevBtn.setVisibility(View.VISIBLE);
		setCurFaceIndex(INDEX_ONLYPREV);
	}
	
	/**
	 * 两个按钮都显示
	 * 搜索面板初始没有“上一个”按钮，需显示出来
	 */
	public void setFaceWithBothPrevAndNext() {
		if (getCurFaceIndex() == INDEX_BOTH) {
			return ;
		}
		mNextBtn.setVisibility(View.VISIBLE);
		mPrevBtn.setVisibility(View.VISIBLE);
		setCurFaceIndex(INDEX_BOTH);
	}
}
