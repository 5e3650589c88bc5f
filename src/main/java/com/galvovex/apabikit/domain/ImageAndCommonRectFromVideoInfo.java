/*
 * Holds a video's poster bitmap together with the rectangle it covers on the page; both are set in
 * the constructor and no setter changes them.
 */
package com.galvovex.apabikit.domain;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonRect;

/**
 * 视频的海报图和它在页面上的区域
 */
public class ImageAndCommonRectFromVideoInfo {
	private Bitmap mVideoBitmap;
	private CommonRect mCommonRect;

	public ImageAndCommonRectFromVideoInfo(Bitmap videoBitmap, CommonRect commonRect) {
		mVideoBitmap = videoBitmap;
		mCommonRect = commonRect;
	}

	public Bitmap getVideoBitmap() {
		return mVideoBitmap;
	}

	public CommonRect getCommonRect() {
		return mCommonRect;
	}
}
