/*
 * Integer codes for what a reading hit found: nothing (0), one of three annotation line styles (1
 * to 3) or a note (4); isAnnotationHit is true only for 1 to 3.
 */
package com.galvovex.apabi.r2kClient.reading.book;

public class R2KCKReadingDataType {
	public static final int NULL_OBJECT = 0;
	public static final int ANNOTATION_HIGHLIHGT = 1;
	public static final int ANNOTATION_UNDERLINE = 2;
	public static final int ANNOTATION_DELETELINE = 3;
	public static final int NOTE = 4;
	
	public static boolean isAnnotationHit(int hitType) {
		if (hitType == ANNOTATION_HIGHLIHGT || hitType == ANNOTATION_UNDERLINE || hitType == ANNOTATION_DELETELINE) {
			return true;
		} else {
			return false;
		}
	}
}
