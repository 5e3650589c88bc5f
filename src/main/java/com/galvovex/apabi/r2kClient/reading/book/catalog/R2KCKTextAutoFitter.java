/*
 * Shortens a string to fit a pixel width. init stores the width and text size on a Paint.
 * getFitStr measures the text and, if it is too wide, drops characters from the end until it fits
 * within the width minus the suffix width, then appends the suffix. The suffix width is measured
 * once after each init and cached. Before a successful init the width is 0, so any non-empty
 * string counts as too wide.
 */
package com.galvovex.apabi.r2kClient.reading.book.catalog;

import android.graphics.Paint;
import android.util.Log;

/**
 * 自动根据指定的宽度截断指定文本，以省略号组合显示最大字串
 *
 */
public class R2KCKTextAutoFitter {

	private static final String TAG = "TextAutoFitter";
	private Paint mTextPaint;
	private String mSuffix;
	private float mTextSize;
	private int mMaxWidth;
	private int mIgnorableLen;
	private int mSuffixLength;
	private boolean mSuffixLengthGot;

	public R2KCKTextAutoFitter(){
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSuffix = "...";
		mTextSize = 0;
		mMaxWidth = 0;
		mIgnorableLen = 0;
		mSuffixLength = 0;
		mSuffixLengthGot = false;
	}
	
	// 是否初始化 
	public boolean isInitialized()
	{
		// A text size of 1 px or less counts as not initialized.
		return mTextSize > 1 && mMaxWidth > 0;
	}
	
	/**
	 * 初始化参数
	 * @param width 最大显示宽度(单位是像素)
	 * @param size 字体宽度(单位是像素，可有textView.getTextSize()得到)
	 * @param suffix 标识被省略部分的后置字符串
	 * @return 如果最大宽度为0，则返回false
	 */
	boolean init(int width, float size, String suffix)
	{
		boolean retVal = false;
		// A non-positive width keeps all earlier settings and returns false.
		if (width <= 0)
		{
			Log.e(TAG, "input width is invalid! cannot fit to 0 length.");
		}
		else
		{
			//	最大宽度低于后置字符宽度，直接显示后置字符丧失实际意义，所以不返回错误
			mMaxWidth = width;
			
			//	字的大小在每个textview是具体固定的，所以不返回错误，强制设定
			mTextSize = size;
			
			mIgnorableLen = 0;
			mSuffix = suffix;
			// The suffix may have changed, so the next getFitStr measures its width again.
			mSuffixLengthGot = false;
			mTextPaint.setTextSize(mTextSize);
			retVal = true;
		}
		
		return retVal;
	}
	
	/**
	 * 初始化参数，后置字符串用上一次的设定字符串
	 */
	public boolean init(int width, float size)
	{
		// Reuses the current suffix, which is "..." from the constructor unless the three-argument
		// init set another.
		return init(width, size, mSuffix);
	}
	
	/**
	 * 设置默认无法再省略的字符数量
	 * @param length 允许后续省略的字符数
	 */
	public void setDefaultIgnorableTextLength(int length) 
	{
		// The trimming loop stops at this many characters even if the text is still too wide.
		mIgnorableLen = length;
	}
	
	/*
	 * 判断指定字符串是否小于最大显示字符
	 */
	public boolean canBeHeldByTextView(String str)
	{
		// Width in pixels at the text size last set by init.
		return mTextPaint.measureText(str) <= mMaxWidth;
	}
	
	/**
	 * 根据当前设定的最大显示宽度返回能显示的最大字符数
	 */
	public int getMaxCharCanBeHeld(String str) 
	{
		String target = (str == null ? "" : getFitStr(str));
		if (str != null && target != null && !str.equals(target))
		{
			// For a shortened result, the suffix is not counted: a fitted "abcdefg..." of 10
			// characters with suffix "..." gives 7.
			return Math.max(0, target.length() - String.valueOf(mSuffix).length());
		}
		// A null input is fitted as an empty string and gives 0.
		return target == null ? 0 : target.length();
	}
	
	/**
	 * 获得适配的字符串
	 * @param str
	 * @return
	 */
	public String getFitStr(String str) 
	{
		if(!mSuffixLengthGot)
		{
			// A null or empty suffix counts as zero pixels.
			mSuffixLength = (mSuffix == null || mSuffix.length() == 0 ? 0 : getLengthOfStr(mSuffix));
			mSuffixLengthGot = true;
		}
		
		String target = str;
		if(!canBeHeldByTextView(target))
		{
			// Room is left for the suffix: a width of 200 px with an 18 px suffix leaves 182 px
			// for the text.
			target = getTitleWithinLength(str, mMaxWidth - mSuffixLength);
		}
		
		return target;
	}
	
	/**
	 * 判断当前字符串在指定字体大小下的宽度
	 * @param str
	 * @return
	 */
	private int getLengthOfStr(String str) 
	{
		// Rounds the measured width to the nearest pixel.
		return (int) (mTextPaint.measureText(str) + 0.5);
	}
	
	/**
	 * 获取指定长度内的字符串
	 * @param title
	 * @param maxLength
	 * @return
	 */
	private String getTitleWithinLength(String title, float maxLength)
	{
		float titleLength;
		String finalTitle = title;
		// Removes one character from the end per pass and measures again, stopping when the text
		// fits maxLength or its length reaches mIgnorableLen.
		for(titleLength = mTextPaint.measureText(finalTitle); 
					  titleLength > maxLength && finalTitle.length() > mIgnorableLen; 
					  finalTitle = finalTitle.substring(0, finalTitle.length() - 1), 
					  titleLength = mTextPaint.measureText(finalTitle));
		
		// The suffix is added only when something was removed; a string already at or under
		// mIgnorableLen comes back unchanged, with no suffix.
		boolean cond = !title.equals(finalTitle);
		if(cond)
		{
			finalTitle += mSuffix;
		}
		return finalTitle;
	}
	
}
