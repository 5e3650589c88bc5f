/*
 * Page-turn animation choice; ApabiKitSettings defaults to APABIKIT_ANIMATION_DEFAULT.
 */
package com.galvovex.apabikit.def;

/**
 * 翻页动画：默认、平移、卷页
 */
public enum APABIKIT_PAGE_ANIMATION {
	APABIKIT_ANIMATION_DEFAULT,
	APABIKIT_ANIMATION_SLIDE,
	APABIKIT_ANIMATION_CURL
}
