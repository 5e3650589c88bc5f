/*
 * Reader settings live here as constant codes (theme colors, spacing, brightness, page turning,
 * orientation, bookshelf views, alignment, fonts), together with a small piece of mutable state:
 * the line spacing, the paragraph spacing and a change flag. The protected font helpers are meant
 * for subclasses and resolve names and paths through the FontInfo singleton. The spacing setters
 * leave the change flag alone, so callers must call setChanges themselves.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.util.FileUtil;

public class SettingsBaseInfo {
	// 版本号
	public final static String VERSION_NAME_1_0_0 = "1.0.0";
	public final static String VERSION_NAME_1_2 = "1.2.";
	public final static String VERSION_NAME_1_1_0 = "1.1.0";
	public final static String VERSION_NAME_1_3_0 = "1.3.0";
	public final static String VERSION_NAME_1_4_0 = "1.4.0";

	public final static String VERSION_NAME_1_7_4 = "1.7.4";


	/**
	 * Colors are ARGB ints with a 0xff alpha byte, so every theme background is fully opaque.
	 */
	public final static int REFLOW_THEME_LAMBSKIN = 0xffede0cd;
	public final static int REFLOW_THEME_RICE_YELLOW = 0xffeeedd9;
	public final static int REFLOW_THEME_PINK = 0xffeac7c4;
	public final static int REFLOW_THEME_YELLOW = 0xffebd798;
	public final static int REFLOW_THEME_BLUE = 0xffcad0e6;
	public final static int REFLOW_THEME_WHITE = 0xffEDEDED;
	public final static int REFLOW_THEME_GREEN = 0xffcce0c5;

	/**
	 * REFLOW_THEME_NIGHT below is not a color literal like the others. It takes its value from a
	 * generated resource id.
	 */
	public final static int REFLOW_THEME_DEFALT = 0xffe7decc;
	public final static int REFLOW_THEME_NIGHT = R.id.encode_succeeded;

	/**
	 * -10 is a sentinel meaning "keep the document's own style", the same value used by
	 * INDENT_TYPE_DEFAULT, ALIGN_TYPE_DEFAULT and PARA_SPACEING_DEFAULT.
	 */
	public final static int STYLE_ORIGINAL = -10;
	/**
	 * 开
	 */
	public final static int STATE_ON = 2;
	/**
	 * 关
	 */
	public final static int STATE_OFF = 1;
	/** 默认边框线颜色 */
	public final static int DEFAULT_FIXED_LINE_COLOR = 1;
	/** 默认边框线宽 */
	public final static int DEFAULT_FIXED_LINE_WIDTH = 5;
	/** 最小边框线宽 */
	public final static int MIN_LINE_WIDTH = 1;

	/** 默认笔记文字颜色 */
	public final static int DEFAULT_NOTE_TEXT_COLOR = 1;
	/** 默认笔记背景颜色 */
	public final static int DEFAULT_NOTE_BACKGROUND_COLOR = 1;

	// 阅读状态
	/**
	 * 默认
	 */
	public final static int READ_STATE_FIXED = 1;

	public final static int READ_STATE_REFLOW = 2;

	/**
	 * 缩放事件未处理
	 */
	public final static int EVENT_NO_COPE = 1;
	// 屏幕亮度 0-255
	public final static int DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;
	/**
	 * Brightness stays within 50..255 on the 0-255 scale, so the default of 179 is about 70%
	 * (179/255).
	 */
	public final static int MAX_SCREEN_BRIGHTNESS_VALUE = 255;
	public final static int MIN_SCREEN_BRIGHTNESS_VALUE = 50;

	// 左右翻动
	public final static int TURN_PAGE_LEFT_RIGHT = 1;
	// 右左翻动
	public final static int TURN_PAGE_RIGHT_LEFT = 2;

	// 动画设置 默认动画
	public final static int ANIMATION_DEFAULT = 1;
	// 平移动画
	public final static int ANIMATION_TRANSLATION = 2;
	// 立体声轴动画
	public final static int ANIMATION_VOLUME = 3;

	/**
	 * 自动
	 */
	public final static int SCREEN_ORIENTATION_STATE_ON = 1;
	/**
	 * 横屏
	 */
	public final static int SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
	/**
	 * 竖屏
	 */
	public final static int SCREEN_ORIENTATION_STATE_PORTRAIT = 3;

	// 空白行复制
	public final static int BLANKLINE_COPY = 0;
	// 空白行单行
	public final static int BLANKLINE_SINGLE = 1;
	// 忽略空白行
	public final static int BLANKLINE_IGNOREALL = 2;

	// 行距 默认行距
	public final static float LINE_GAP_DEFAULT = -1;
	/**
	 * Non-default gaps are line-height multipliers (1, 1.5, 2), while -1 marks the default.
	 */
	public final static float LINE_GAP_ONE = 1;
	public final static float LINE_GAP_ONE_HALF = 1.5f;
	public final static float LINE_GAP_DOUBLE = 2;

	// 段距 默认段距
	public final static float PARA_SPACEING_DEFAULT = -10;
	/**
	 * Paragraph spacing uses multipliers from 0 to 2, and -10 marks the default.
	 */
	public final static float PARA_SPACEING_ZERO = 0;
	public final static float PARA_SPACEING_HALF = 0.5f;
	public final static float PARA_SPACEING_ONE = 1;
	public final static float PARA_SPACEING_ONE_HALF = 1.5f;
	public final static float PARA_SPACEING_DOUBLE = 2;

	/**
	 * Dirty flag that starts false and changes only through setChanges. Nothing else in this class
	 * sets it.
	 */
	private boolean mHasChanges=false;
	public boolean isChanges() {
		return mHasChanges;
	}

	public void setChanges(boolean mHasChanges) {
		this.mHasChanges = mHasChanges;
	}

	// 行距与段距设置
	private float mLineSpace=LINE_GAP_ONE;
	private float mParagraphSpace=PARA_SPACEING_HALF;

	public float getLineSpace() {
		return mLineSpace;
	}

	public float getParagraphSpace() {
		return mParagraphSpace;
	}

	public void setLineSpace(float mLineSpace) {
		this.mLineSpace = mLineSpace;
	}

	public void setParagraphSpace(float mParagraphSpace) {
		this.mParagraphSpace = mParagraphSpace;
	}

	public final static int REFLOW_FONT_NAME_SANS_SERIF = 1;
	public final static int REFLOW_FONT_NAME_SANS_CALL_BACK = 2;
	public final static int REFLOW_FONT_NAME_MONOSPACE = 3;
	public final static int REFLOW_FONT_NAME_SERIF = 4;

	// 缩放页面
	public final static int DOUBLE_FINGER_EVENT_ZOOM_PAGE = 2;

	/**
	 * 首页设置页面打开方式，1表示从首页打开，2表示从阅读页面打开
	 */
	public final static int LAST_STATE_GOTO_SET_FROM_MAIN = 1;
	public final static int LAST_STATE_GOTO_SET_FROM_READ = 2;

	public final static int REFLOW_FONT_STYLE_NORMAL = 1;
	public final static int REFLOW_FONT_STYLE_BOLD = 2;
	public final static int REFLOW_FONT_STYLE_ITALIC = 3;


	/**
	 * 我的书架：搜索列表
	 */
	public final static long MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0l;
	// 我的书架：本地列表
	public final static long MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 1l;
	// 我的书架：下载列表
	public final static long MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD = 2l;

	// 我的书架设置：网格显示和列表显示
	public final static int MY_BOOKSHELF_GRID_VIEW = 1;
	public final static int MY_BOOKSHELF_LIST_VIEW = 2;

	// 缩进 -10表示默认 2表示两个字对齐
	public final static int INDENT_TYPE_DEFAULT = -10;
	public final static int INDENT_TYPE_TWO = 2;

	// 对齐方式 -10表示zdoc原始设置
	public final static int ALIGN_TYPE_DEFAULT = -10;
	public final static int ALIGN_TYPE_LEFT = 1;
	public final static int ALIGN_TYPE_RIGHT = 2;
	public final static int ALIGN_TYPE_CENTER = 3;
	public final static int ALIGN_TYPE_JUSTIFY = 4;

	// 滑动翻页方式
	/**
	 * 竖向 调节亮度
	 */
	public final static int SLIDE_VERTICAL_ADGUST_BRIGHTNESS = 3;

	/**
	 * 滑动翻页
	 */
	public final static int SLIDE_TURN_PAGE = 2;

	/**
	 * Each font getter fetches the FontInfo singleton again on every call, so the values reflect
	 * the current GB or ANSI font file rather than a cached copy.
	 */
	protected String getGbFontName() {
		return FontInfo.getInstance().getApabiReaderGBFontFile().getFontName();
	}

	protected String getGbFontFilePath() {
		return FontInfo.getInstance().getApabiReaderGBFontFile().getFontFullPath();
	}

	protected String getAnsiFontName() {
		return FontInfo.getInstance().getApabiReaderAnsiFontFile().getFontName();
	}

	protected String getAnsiFontFilePath() {
		return FontInfo.getInstance().getApabiReaderAnsiFontFile().getFontFullPath();
	}

	/**
	 * Resolves a font display name from a file path. Matching is by substring, so any path
	 * containing one of the two system font file names maps to a fixed key.
	 */
	protected String getFontNameByPath(String fontPath) {
		String ret = null;
		if (fontPath == null) {
			ret = null;
		} else if (fontPath.contains("DroidSansFallback.ttf")) {
			ret = "DefaultGBFontName";
		} else if (fontPath.contains("DroidSerif-Regular.ttf")) {
			ret = "DefaultAnsiFontName";
		} else {
			// For any other path, the name is read through FontInfo.readFileContent first.
			ret = FontInfo.getInstance().readFileContent(fontPath);
			// If that read gives null or an empty string, the name falls back to whatever FileUtil
			// derives from the path. This keeps the result non-null for any non-null path as long
			// as that derivation is non-null.
			if (ret == null || ret.length() == 0) {
				ret = FileUtil.getFileNameByPath(fontPath);
			}
		}
		return ret;
	}
}
