package com.galvovex.mercury;

import com.galvovex.commondef.Hyphen;

/**
 * The native methods take no handle argument, so the processor handle is kept in this object.
 */
public class SimpleBlockProcessorWrapper
{
	/**
	 * Processor handle passed at construction; 0 means no processor.
	 */
	private long mMercSimpleBlockProcessor;
	private long mMercSimpleBlockLayoutEnumerator;
	private SimpleBlockLayoutEnumeratorWrapper mSimpleBlockLayoutEnumerator;

	public SimpleBlockProcessorWrapper(long lhandle){
		mMercSimpleBlockProcessor = lhandle;
		mMercSimpleBlockLayoutEnumerator = 0;
		mSimpleBlockLayoutEnumerator = null;
	}

	public SimpleBlockLayoutEnumeratorWrapper GetLayoutEnumerator()
	{
		// Returns null while either handle is 0, so callers must check the result before use.
		if (mMercSimpleBlockProcessor == 0 || mMercSimpleBlockLayoutEnumerator == 0)
		{
			return null;
		}
		// One wrapper is created and reused. The handle is set again on every call, so the wrapper
		// follows the current handle value.
		if (mSimpleBlockLayoutEnumerator == null)
		{
			mSimpleBlockLayoutEnumerator = new SimpleBlockLayoutEnumeratorWrapper();
		}
		mSimpleBlockLayoutEnumerator.SetMercHandle(mMercSimpleBlockLayoutEnumerator);
		
		return mSimpleBlockLayoutEnumerator;
	}

    /**
     * lang must not be null; only its integer language code reaches native code.
     */
    public void setHyphenLanguage(Hyphen lang){
        nativeSetHyphenLanguage(lang.getLanguage());
    }
	
	//   MP_MEASURE_PIXEL            像素
	//   MP_MEASURE_POINT            点
	//   MP_MEASURE_MM               毫米
	//   MP_MEASURE_INCH             英寸
	public static final int MP_MEASURE_PIXEL = 0;
	/**
	 * Beyond the four units listed above, CM and CUSTOM also exist; values run from 0 to 5.
	 */
	public static final int MP_MEASURE_POINT = 1;
	public static final int MP_MEASURE_CM = 2;
	public static final int MP_MEASURE_MM = 3;
	public static final int MP_MEASURE_INCH = 4;
	public static final int MP_MEASURE_CUSTOM = 5;

	//   MP_ALIGN_LEFT               行左对齐
	//   MP_ALIGN_RIGHT              行右对齐
	//   MP_ALIGN_CENTER             行居中对齐
	//   MP_ALIGN_JUSTIFY            行两端对齐
    public static final int  MP_ALIGN_LEFT = 0;
    public static final int  MP_ALIGN_RIGHT = 1;
    public static final int  MP_ALIGN_CENTER = 2;
    public static final int  MP_ALIGN_JUSTIFY = 3;

	//   MP_CHARSET_ANSI             西欧ANSI 编码，一个字节一个char
	//   MP_CHARSET_PRC              简中编码，双字节一个char
	//   MP_CHARSET_BIG5             繁中编码，双字节一个char
	public static final int  MP_CHARSET_ANSI = 0;
	public static final int  MP_CHARSET_PRC = 1;
	public static final int  MP_CHARSET_BIG5 = 2;

	//   MP_BLANKLINE_COPY         将行尾空白进行俩端划分
	//   MP_BLANKLINE_SINGLE       将最后一个空白放置到行尾
	//   MP_BLANKLINE_IGNOREALL    将空白全部放置到行尾
	public static final int  MP_BLANKLINE_COPY = 0;
	public static final int  MP_BLANKLINE_SINGLE = 1;
	public static final int  MP_BLANKLINE_IGNOREALL = 2;

	//   MP_LAYOUT_SUCCEED         排版成功
	//   MP_LAYOUT_FAIL            排版失败（比如：段无论如何也排不下等）
	//   MP_LAYOUT_FOLLOWAFTER     排版到本段最后一点，想结束本段
	//   MP_LAYOUT_OUTOFROOM       排版到本行末尾，将排出去的段还给它
	//   MP_LAYOUT_INIT_FAIL       初始化失败
    public static final int MP_LAYOUT_SUCCEED = 1;
    public static final int MP_LAYOUT_FAIL = 3;
    public static final int MP_LAYOUT_FOLLOWAFTER = 2;
    public static final int MP_LAYOUT_INIT_FAIL = 4;
    public static final int MP_LAYOUT_OUTOFROOM = 5;

    /**创建一个Processor对象并绑定到一个输出流上
	*@param        box        输出流的排版边界
	*@param        dpix       X方向DPI
	*@param        dpiy       Y方向DPI
	*@return                  是否成功
	*/
    public native boolean Create(MpBox box, int dpix, int dpiy);

    /**
    * 功能：设置当前bounding box
    * @param box  应该跟输出流的输出区域box不一样，这个box是box中的排版区域。
    */
    public native void SetBoundingBox(MpBox box);
    
    /**
     * 功能：指定字体，字体在产品初始化过程中已经被注册过了
     * @param charset                设置字符集
     * @param szFontFaceName         字体名
     * @param fontSize               字体以point为单位的大小
     */
    public native boolean LoadFont(int charset, String szFontFaceName, double fontSize);

	/* 功能：重新指定字体背后引用的外部字库文件
	 * @param charSet                设置字符集
	 * @param szFontFile             字库文件
	 * @param fontSize               字体以point为单位的大小
	 */
    public native boolean LoadFontFile(int charSet, String szFontFile, double fontSize);

    /**
     *  功能：从头开始给相应的输出流排版
     *  					1. text:要排版的指定文本。
     *						2. bIgnoreMode:是否采用忽略模式进行排版
     */
    public native int ProcessText(String text, boolean bIgnoreMode);
	
    public native int ProcessTextEx(String text, boolean bIgnoreMode, boolean bParaEnd);

    /**
     * 功能：设置行间距
     * @param gap:  间距的值,以point为单位
     */
    public native void SetLineGap(double gap);

	/**
	 * 功能：设置段间距
	 * @param dbParaSpacing:  段间距的值,以point为单位
	 */
    public native void SetParaSpacing(double dbParaSpacing);

    /**
     * 功能：设置首行缩进
     * @param indent:  间距的值,以point为单位
     */
    public native void SetFirstLineIndent(double indent);

    /**
     * 功能：设置空行节省策略
     * @param nStrategy:   MP_BLANKLINE_COPY	将空行分隔成正常文字部分以及空白部分,空白部分分配到行尾
     *                     MP_BLANKLINE_SINGLE	将空行不经过分隔处理,只有最后一个空格被放到行尾
     *                     MP_BLANKLINE_IGNOREALL	将空行不经过分隔处理,所有的空格都添加到行尾
     */
    public native void SetBlankLineStrategy(int nStrategy);

    /**
     * 功能：设置字号大小,以Point为单位
     */
    public native void SetFontSize(double dbFontSize);
		
    /**
     * 功能：设置段落文字的对齐方式
     * @param eType MP_ALIGN_LEFT               行左对齐
                    MP_ALIGN_RIGHT              行右对齐
                    MP_ALIGN_CENTER             行居中对齐
                    MP_ALIGN_JUSTIFY            行两端对齐
     */
    public native void SetAlignType(int eType);
	
	 /**
	 * 功能：设置tab符的间隔长度，以Point为单位
	 */
	public native void SetTabStop(double dbTabSpacing);
	
	
	public native boolean Destroy();
	
    /**
     * Private; Java callers reach it only through setHyphenLanguage with a Hyphen object.
     */
    private native void nativeSetHyphenLanguage(int language);
}
