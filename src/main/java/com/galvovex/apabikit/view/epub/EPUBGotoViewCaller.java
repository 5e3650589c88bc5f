/*
 * The callbacks the goto dialog uses to read the current percentage, map percentages to positions
 * and titles, and jump to a percentage.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.view.LayoutInflater;

import com.galvovex.apabikit.domain.doc.DocPositionInfo;

/**
 * What the EPUB goto dialog needs from its caller.
 */
public interface EPUBGotoViewCaller {
	public Context getContext();

	public LayoutInflater getLayoutInflater();

	public float getCurPosPercent();

	public DocPositionInfo getPosInfo();

	/**
	 * Gives the position for a percentage, which the dialog can pass to getTitle before it calls
	 * gotoPosition.
	 */
	public DocPositionInfo getPosInfo(float percent);

	public String getTitle(DocPositionInfo posInfo);

	public void gotoPosition(float percent);
}
