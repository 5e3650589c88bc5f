/*
 * Holds the vertical slide code, which starts at 1 and is stored by its setter without a range
 * check.
 */
package com.galvovex.apabikit.domain.settings;

/**
 * 垂直滑动事件：1 不处理，2 翻页，3 调节亮度
 */
public class SlideEvent {
	private int mSlideVertical = 1;

	public int getSlideVertical() {
		return mSlideVertical;
	}

	public void setSlideVertical(int slideVertical) {
		mSlideVertical = slideVertical;
	}
}
