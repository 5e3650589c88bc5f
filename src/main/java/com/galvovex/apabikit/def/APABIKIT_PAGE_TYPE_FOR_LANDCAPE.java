/*
 * Landscape page scaling choice; ApabiKitSettings starts with APABIKIT_PAGE_FIT_WIDTH.
 */
package com.galvovex.apabikit.def;

/**
 * 横屏时的页面缩放方式
 */
public enum APABIKIT_PAGE_TYPE_FOR_LANDCAPE {
	APABIKIT_PAGE_FIT_WIDTH,
	APABIKIT_PAGE_FIT_PAGE
}
