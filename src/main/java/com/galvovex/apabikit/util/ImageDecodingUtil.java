/*
 * Returns the larger of maxWidth/70 and maxHeight/100, at least 1: 1400 by 900 gives 20.
 */
package com.galvovex.apabikit.util;

public class ImageDecodingUtil {
	public static  int calcBookCoverSampleSize(int maxWidth, int maxHeight )
	{
        int wx = maxWidth/7;
        wx /= 10;
        if ( wx <= 0 )
        	wx = 1;
        int wh = maxHeight/10;
        wh /= 10;
        if ( wh <= 0 )
        	wh = 1;
        
        wx = wx > wh ? wx : wh;
        return wx;		
	}
}
