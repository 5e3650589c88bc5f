/*
 * Mutable set of reader settings with public fields and defaults assigned at construction: fonts,
 * line and paragraph spacing, first-line indent, page direction, brightness, background colour,
 * page margins and several enum modes. Setters exist only for the animation, the landscape page
 * type and the four margins, and nothing in the class checks or applies the values.
 */
package com.galvovex.apabikit;

import com.galvovex.apabikit.def.APABIKIT_BLANKLINE_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_HYPHENATION_LANG;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.APABIKIT_READ_STATE;
import com.galvovex.apabikit.def.APABIKIT_SCREEN_ORIENTATION_STATE;
import com.galvovex.apabikit.def.APABIKIT_SLIDE_VERTICAL_EVENT;
import com.galvovex.apabikit.def.APABIKIT_TEXT_ALIGN;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;

/**
 * 阅读设置：字体、行距段距、对齐、翻页动画、屏幕方向、亮度、主题色和页边距。
 * 缺省值与各格式设置的缺省值相同。
 */
public class ApabiKitSettings {
	// 中文字体
	public String gbFontFilePath;
	/**
	 * Font paths and names start as null, so no custom font is chosen until the caller sets them.
	 */
	public String gbFontFileName;
	// 西文字体
	public String ansiFontFilePath;
	public String ansiFontFileName;

	public float lineSpace = SettingsBaseInfo.LINE_GAP_DEFAULT;	// 缺省行距
	public float paraSpace = SettingsBaseInfo.PARA_SPACEING_DEFAULT;	// 缺省段距
	// 首行缩进的字符数
	public float firstLineIndent = 2.0f;
	// 翻页方向是否相反
	public boolean bDirectionReverse = false;
	// 屏幕亮度
	public int viewDegree = SettingsBaseInfo.DEFAULT_SCREEN_BRIGHTNESS_VALUE;
	// 主题背景色 ARGB
	public int backgroundColor = SettingsBaseInfo.REFLOW_THEME_DEFALT;

	/**
	 * The margins have no initializer and start at 0.
	 */
	public int topPageMargin;
	public int bottomPageMargin;
	public int leftPageMargin;
	public int rightPageMargin;

	/**
	 * The enum defaults are reflow reading, the IGNOREALL blank-line strategy, justified text,
	 * orientation state ON, no hyphenation, the default animation, fit-width in landscape, and
	 * NO_COPE for vertical slides.
	 */
	public APABIKIT_READ_STATE readMode = APABIKIT_READ_STATE.APABIKIT_READ_STATE_REFLOW;
	public APABIKIT_BLANKLINE_STRATEGY blanklineStrategy = APABIKIT_BLANKLINE_STRATEGY.APABIKIT_BLANKLINE_STRATEGY_IGNOREALL;
	public APABIKIT_TEXT_ALIGN textAlign = APABIKIT_TEXT_ALIGN.APABIKIT_TEXT_ALIGN_JUSTIFY;
	public APABIKIT_SCREEN_ORIENTATION_STATE screenOrientation = APABIKIT_SCREEN_ORIENTATION_STATE.APABIKIT_SCREEN_ORIENTATION_STATE_ON;
	public APABIKIT_HYPHENATION_LANG nHyphenationLanguage = APABIKIT_HYPHENATION_LANG.APABIKIT_HYPHENATION_LANG_NONE;
	public APABIKIT_PAGE_ANIMATION animationType = APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_DEFAULT;
	public APABIKIT_PAGE_TYPE_FOR_LANDCAPE pageTypeForLandcape = APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_WIDTH;
	public APABIKIT_SLIDE_VERTICAL_EVENT slideVerticalEventType = APABIKIT_SLIDE_VERTICAL_EVENT.APABIKIT_EVENT_NO_COPE;

	/**
	 * These setters assign without checks, so a null argument is stored as it is.
	 */
	public void setAnimationType(APABIKIT_PAGE_ANIMATION animationType) {
		this.animationType = animationType;
	}

	public void setPageTypeForLandcape(APABIKIT_PAGE_TYPE_FOR_LANDCAPE pageTypeForLandcape) {
		this.pageTypeForLandcape = pageTypeForLandcape;
	}

	public void setTopPageMargin(int margin) {
		topPageMargin = margin;
	}

	public void setBottomPageMargin(int margin) {
		bottomPageMargin = margin;
	}

	public void setLeftPageMargin(int margin) {
		leftPageMargin = margin;
	}

	public void setRightPageMargin(int margin) {
		rightPageMargin = margin;
	}
}
