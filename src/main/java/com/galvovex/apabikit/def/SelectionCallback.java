/*
 * Methods to shade a vertical band, position, show and hide menus, and report page turns, note
 * clicks and unsupported video.
 */
package com.galvovex.apabikit.def;

import android.graphics.Rect;

/**
 * 文字选择、批注菜单的回调，由阅读界面实现
 */
public interface SelectionCallback {
	void shadeRect(int top, int bottom);

	void setMenuPosition(Rect rect);

	void hideMenu();

	void popupMenuForAnnotationEdit();

	void onTurnPage();

	void popupMenuOnTextSelected(boolean supportReadingData);

	void popupMenuOnNothingSelected();

	void onNoteClicked(Note note);

	void videoUnsupported(String path);

	boolean isMenuShowing();

	void showMenuAndTime();

	void hideMenuAndTime();
}
