/*
 * Reduces page text to its first non-blank line, trims spaces and tabs at both ends, caps it at a
 * maximum length, and records how the text was shortened. getTextAfterCut resets the result flags.
 * extractRequiredText then walks lines split on \r or \n through getOneLine and trims each one
 * until a line has content. trim leaves its findings in two scratch fields that
 * extractRequiredText reads just afterwards. The flags are instance state, so a caller reads
 * isCut, isTailBlankDeleted and isDelimeterAtTailCutPoint after a call and before the next one.
 */
package com.galvovex.apabikit.util;

/**
 * <p>
 * 文件名：TextCutter.java
 * <p>
 * 功能描述：去除头尾空白字符，取第一行非空文本并按最大长度截断.
 */

public class TextCutter {

    /**
     * Return codes from getOneLine; both are negative, so neither can be mistaken for a character
     * index.
     */
    private static final int GETLINECODE_INVALID_INPUT = -1;
    private static final int GETLINECODE_NO_DELIMETER = -2;
    
    /**
     * Result flags, reset by clearResults at the start of each getTextAfterCut.
     */
    private boolean mIsTailBlankTouched = false;
    private boolean mIsTailCut = false;
    private boolean mIsDelimeterAtTailCutPoint = false;
    
    /**
     * Scratch output of trim, reset at the start of each trim call; clearResults leaves them
     * alone.
     */
    private boolean mTempTailDelimiterTrimmed = false;
    private boolean mTempTailBlankTouched = false;

    public String getTextAfterCut(String src, int limitMaxLength) {
    	clearResults();

        if (src == null) {
            return "";
        }

		// 当超过最大允许字数时，在末尾执行一次截断。
        String ret = extractRequiredText(src, limitMaxLength);
		if (ret.length() > limitMaxLength)
		{
			mIsTailCut = true;
			// charAt(limitMaxLength) is the first dropped character, e.g. with limit 3 on "abcd"
			// it checks 'd'.
			mIsDelimeterAtTailCutPoint = isDelimiter(ret.charAt(limitMaxLength));
			ret = ret.substring(0, limitMaxLength);
		}
		
        return ret;
    }

    private void clearResults()
    {
    	mIsTailBlankTouched = false;
    	mIsTailCut = false;
    	mIsDelimeterAtTailCutPoint = false;
    }

    public boolean isTailBlankDeleted()
    {
    	return mIsTailBlankTouched;
    }
    
    public boolean isCut()
    {
    	return mIsTailCut;
    }
    
    public boolean isDelimeterAtTailCutPoint()
    { 
    	return mIsDelimeterAtTailCutPoint;
    }
    
    /**
     * 取出第一行非空文本，去除头尾空白，并记录截断相关的状态。
     * @param wholePageText 整页文本
     * @param limitMaxLength 最大允许字数
     * @return 处理后的文本
     */
    private String extractRequiredText(String wholePageText, int limitMaxLength)
    {
    	// For "abc\ndef" with limit 10: getOneLine(0) returns 3, the line "abc" needs no trimming,
    	// and "abc" is returned with isCut and isDelimeterAtTailCutPoint both true.
    	int from = 0;
        while (from < wholePageText.length()) {
            int ret = getOneLine(wholePageText, from);
            if (ret == GETLINECODE_INVALID_INPUT) {// 不合法输入
                return "";
            } else if (ret == GETLINECODE_NO_DELIMETER) {
                // 表明到了结尾处，并且没有分隔符。此时需要做空格删除，并最终返回一个字符串。
            	String rawReturn = wholePageText.substring(from);//返回从from开始到结尾的整个字符串
            	// For "hello  " with no line break, trim drops two spaces and sets mIsTailCut and
            	// the blank scratch flag. The branch below then copies that flag into the result,
            	// giving "hello" with isTailBlankDeleted true.
            	String trimmed = trim(rawReturn);
            	if (trimmed.length() > limitMaxLength)
            	{
            		mIsTailCut = true;
            		mIsDelimeterAtTailCutPoint = isDelimiter(trimmed.charAt(limitMaxLength));
            		trimmed = trimmed.substring(0, limitMaxLength);
            	}
            	else if (mIsTailCut) //字数未超限，但此前已发生截断，所以需要整理尾部状态。
            	{
            		mIsDelimeterAtTailCutPoint = mTempTailDelimiterTrimmed;
            		mIsTailBlankTouched = mTempTailBlankTouched;
            	}
            	
            	return trimmed;
            } else {
            	// 输入正常，分两种情况。from和ret相等。from和ret不相等。分别处理。
            	if (from == ret) // 如果from和ret相等，表明当前位置就是分隔符，直接跳过。
            		from++;
            	else
            	{
            		if (from < 0 || ret < 0)
            			System.out.print(from);
	            	String oneLine = wholePageText.substring(from, ret);
					// Any line ended by a delimiter counts as cut, because the text after it is
					// left out.
					mIsTailCut = true;
	            	String trimmed = trim(oneLine);
	            	if (trimmed.length() == 0)
	            	{
	            		// A blank line trims to "", so scanning resumes past its delimiter. For "
	            		// \nhi", from moves from 0 to 3 and "hi" is returned with isCut still true
	            		// from this line.
	            		from = ret + 1;
	            	}
	            	else
	            	{
	            		if (trimmed.length() > limitMaxLength)
	                	{
	                		mIsTailCut = true;
	                		mIsDelimeterAtTailCutPoint = isDelimiter(trimmed.charAt(limitMaxLength));
	                		trimmed = trimmed.substring(0, limitMaxLength);
	                	}
	                	else if (! mTempTailBlankTouched) //字数未超限，但此时发生事实上的截断，截断点为分隔符。
	                	{
	                		mIsDelimeterAtTailCutPoint = true;
	                	}
	                	else if (mTempTailDelimiterTrimmed)
	                	{
	                		mIsDelimeterAtTailCutPoint = true;
	                	}
	            		
	            		return trimmed;
	            	}
            	}
            }
        }

        // Reached for empty text, or text whose lines are all blank and each end in a delimiter,
        // e.g. " \n".
        return "";
    }

    /**
     * 从from开始查找下一个分隔符的位置。
     * 
     * @param src 源文本
     * @param from 起始位置
     * @return 分隔符的位置；from越界时返回GETLINECODE_INVALID_INPUT；没有分隔符时返回GETLINECODE_NO_DELIMETER
     */
    private static int getOneLine(String src, int from) {
        // Returns the index of the first \r or \n at or after from, e.g. ("ab\ncd", 0) gives 2 and
        // ("ab\ncd", 3) gives GETLINECODE_NO_DELIMETER.
        int ret = 0;
        if (from >= src.length()) {
            return GETLINECODE_INVALID_INPUT;
        }

        // 找到下一个分隔符，也可能到达src的末尾。
        for (ret = from; ret < src.length(); ret++) {
            if (isDelimiter(src.charAt(ret))) {
                break;
            }
        }

        // 如果到了终点，说明剩余部分没有分隔符。
        if (ret == src.length()) {
            return GETLINECODE_NO_DELIMETER;
        }

        return ret;
    }

    // \n是0x0A, \r是0x0D，两种都作为分隔符。
    private static boolean isDelimiter(char ch) {
        if (ch == '\r' || ch == '\n') {
            return true;
        } else {
            return false;
        }
    }

    // 空格和制表符都认为是空白字符。
    private static boolean isBlank(int ch) {
        if (ch == ' ' || ch == '\t') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Strips leading and trailing spaces and tabs; empty or all-blank input gives "". When
     * trailing blanks are removed, it sets mIsTailCut directly and records that in the scratch
     * fields.
     */
    private String trim(String src) {
		mTempTailDelimiterTrimmed = false;
		mTempTailBlankTouched = false;
        int headPointer = 0;
        int tailPointer = 0;

        int length = src.length();
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                if (!isBlank(src.charAt(i))) {
                    headPointer = i;
                    break;
                }
                // Reset to -1 on each blank and overwritten at the first non-blank, so it stays -1
                // only when every character is blank.
                headPointer = -1;
            }
            
            // 如果一个non-blank字符都没有，则返回empty字符串
            if (headPointer == -1)
            {
            	return "";
            }
            
            // The scan stops at headPointer, which is non-blank, so a tail index at or after
            // headPointer is always found here.
            for (int i = length - 1; i >= headPointer; i--) {
                if (!isBlank(src.charAt(i))) {
                    tailPointer = i;
                    break;
                }
                tailPointer = -1;
            }

            // 如果tailPointer找到，且切掉了后面的blank，记录尾部空白被删除。
            if (tailPointer != -1 && tailPointer != length - 1)
            {
            	mTempTailBlankTouched = true;
            }
            
            // 如果有tail字符，且非最后一个字符，则认为是截断。
            if (tailPointer != -1 && tailPointer != length - 1 && tailPointer >= headPointer)
            {
            	mIsTailCut = true;
            	mTempTailDelimiterTrimmed = isDelimiter(src.charAt(tailPointer + 1));
            }
            
            // 如果末尾没有任何non-blank字符，则返回的空字符串。
            if (tailPointer < headPointer)
            {
            	return "";
            }

            return src.substring(headPointer, tailPointer + 1);

        }

        return "";
    }

}
