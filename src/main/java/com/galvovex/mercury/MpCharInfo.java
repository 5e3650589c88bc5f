package com.galvovex.mercury;

import com.galvovex.commondef.CommonBox;

import java.util.List;

/**
 * Per-character layout result; charSet and gravity hold the MP_CHARSET_* and MP_GRAVITY_* values
 * declared below.
 */
public class MpCharInfo 
{
	// 此 char 所在的定位ID，在 char 为虚拟 char 时此ID 为它之前一个真实 char的定位ID
	public int glyphIndex;
	// 此 char 字符编码
	public char ch;
	
	// 字符是否可见，对于行末的隐藏字符，可见标志为false
	public boolean bVisible = true;	
	// 字符的 out rect 
	public CommonBox boxBoundary;
	// 字符左下角位置
	public double x = 0;
	public double y = 0;
	// 字符是否是连字符
	public boolean isHyphen;
	// 连字符的连字方向
	public int realGravity;
	
	//   MP_CHARSET_ANSI             西欧ANSI 编码，一个字节一个char
	//   MP_CHARSET_PRC              简中编码，双字节一个char
	//   MP_CHARSET_BIG5             繁中编码，双字节一个char	
	public static final int MP_CHARSET_ANSI = 0;
	/**
	 * Same values as the MP_CHARSET_* constants in SimpleBlockProcessorWrapper.
	 */
	public static final int MP_CHARSET_PRC = 1;
	public static final int MP_CHARSET_BIG5 = 2;
	public int charSet;

	//   MP_GRAVITY_SOUTH          字符向下摆放
	//   MP_GRAVITY_WEST           字符向左摆放
	//   MP_GRAVITY_NORTH          字符向上摆放
	//   MP_GRAVITY_EAST           字符向右摆放
	//   MP_GRAVITY_AUTO           字符自动朝向
	public static final int MP_GRAVITY_SOUTH = 0;
	public static final int MP_GRAVITY_WEST = 1;
	public static final int MP_GRAVITY_NORTH = 2;
	public static final int MP_GRAVITY_EAST = 3;
	public static final int MP_GRAVITY_AUTO = 4;
	public int gravity;
	
	
	// 获取字符在列表中的起始位置，不可见字符返回 -1
	public static int getStartPosOfChar(List<MpCharInfo> pCharInfoList, 
			int iChar)
	{
		// Index must be within the list. A hidden char gives -1; otherwise x is cast to int,
		// truncating toward zero, so 12.7 gives 12.
		return !pCharInfoList.get(iChar).bVisible ? -1 
				: (int)pCharInfoList.get(iChar).x;
	}

}
