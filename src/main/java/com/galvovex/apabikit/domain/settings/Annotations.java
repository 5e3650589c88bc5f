/*
 * Each int value starts at 0 and is stored by its own setter exactly as passed, without any range
 * check.
 */
package com.galvovex.apabikit.domain.settings;

/**
 * 批注设置：高亮、下划线、删除线的颜色和线宽
 */
public class Annotations {
	private int mHighLightColor;
	private int mUnderLineColor;
	private int mDeleteLineColor;
	private int mLineWidth;

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	public void setUnderLineColor(int color) {
		mUnderLineColor = color;
	}

	public void setDeleteLineColor(int color) {
		mDeleteLineColor = color;
	}

	public void setLineWidth(int width) {
		mLineWidth = width;
	}
}
