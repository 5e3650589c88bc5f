/*
 * What a vertical slide does; ApabiKitSettings defaults to APABIKIT_EVENT_NO_COPE.
 */
package com.galvovex.apabikit.def;

/**
 * 垂直滑动事件：不处理、翻页、调节亮度
 */
public enum APABIKIT_SLIDE_VERTICAL_EVENT {
	APABIKIT_EVENT_NO_COPE,
	APABIKIT_SLIDE_TURN_PAGE,
	APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS
}
