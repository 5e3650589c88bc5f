/*
 * Collects the poster image and the boundary of each video object on one page, decoding the
 * posters into bitmaps and appending them to a list that callers read through getVodeoList.
 * Enumeration runs while holding the shared render lock. Two helpers decode a byte array into a
 * bitmap and write a byte array to a file, and a settable path field is also held.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicUnitWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXVideoWrapper;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CEBXVideoPlayerHandler {

	private static final String tag = "CEBXVideoPlayerHandler";
	private String videoDataFilePath = null;
	/**
	 * Grows with every getPoster call and is never cleared here, so a second page appends after
	 * the first.
	 */
	private ArrayList<ImageAndCommonRectFromVideoInfo> videoList = new ArrayList<ImageAndCommonRectFromVideoInfo>();
	private Context context;

	public CEBXVideoPlayerHandler(Context ctx) {
		context = ctx;
	}

	/**
	 * 获取当前页视频的海报图片和相应的范围
	 * 
	 * @param mDocWrapper
	 * @param pageNo
	 */
	public void getPoster(CEBXDocWrapper mDocWrapper, int pageNo) {
		// The page lookup and the graphic enumeration run under the same lock that rendering uses.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			CEBXPageWrapper curPage = mDocWrapper.GetPage(pageNo);
			if (curPage != null) {
				CEBXGraphicRefWrapper.XEK_UNIT_TYPE objType = CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO;
				CEBXGraphicRefEnumeratorWrapper cebxGraphicRefEnumeratorWrapper = curPage
						.getPageGraphicRefEnumerator(objType);
				while (cebxGraphicRefEnumeratorWrapper.MoveNext()) {
					CEBXGraphicRefWrapper cebxGraphicRefWrapper = cebxGraphicRefEnumeratorWrapper
							.current();
					// 从视频数据获取Rect数据（视频范围）
					CommonRect commonRectVieoState = new CommonRect();
					// The boundary is read before the video checks, so each poster is paired with
					// the area of its own object.
					cebxGraphicRefWrapper.GetBoundary(commonRectVieoState);
					if (cebxGraphicRefWrapper != null) {
						CEBXGraphicUnitWrapper cebxGraphicUnitWrapper = cebxGraphicRefWrapper
								.getGraphicUnit();
						if (cebxGraphicUnitWrapper != null) {
							CEBXVideoWrapper cebxVideoWrapper = cebxGraphicUnitWrapper
									.queryInterfaceVideo();
							if (cebxVideoWrapper != null) {
								CommonFileInfo commonFileInfo = cebxVideoWrapper
										.getPosterImageData();
								if (commonFileInfo == null) {
									// A video without poster data ends the whole method, so videos
									// enumerated after it on the same page are not collected.
									return;
								}
								// 获取Bitmap数据
								long fileDataLength = commonFileInfo.filedatalength;
								byte[] posterImageByte = commonFileInfo.filedataBuf;
								// Only a positive data length adds an entry. If decoding fails,
								// the entry is still added with a null bitmap.
								if (fileDataLength > 0) {
									Bitmap bitmap = getBitmapFromBytes(posterImageByte);
									ImageAndCommonRectFromVideoInfo videoInfo = new ImageAndCommonRectFromVideoInfo(
											bitmap, commonRectVieoState);
									videoList.add(videoInfo);
								}
							}
						}
					}
				}
			}
		}
	}

	public ArrayList<ImageAndCommonRectFromVideoInfo> getVodeoList() {
		return videoList;
	}

	public boolean getVideoData(FloatPoint floatPoint,
			CEBXDocWrapper mDocWrapper, int pageNo) {
		return false;
	}

	/**
	 * byte转file
	 */
	public File getFileFromBytes(byte[] b, String outputFile) {
		File ret = null;
		BufferedOutputStream stream = null;
		FileOutputStream fstream = null;
		try {
			ret = new File(outputFile);
			// null is returned if writing fails. Closing the buffered stream also closes
			// the file stream beneath it.
			fstream = new FileOutputStream(outputFile);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;

		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					ret = null;
				}
			}
		}
		return ret;
	}

	public Bitmap getBitmapFromBytes(byte[] byteData) {
		// An empty array returns null. decodeByteArray also returns null for bytes it cannot
		// decode.
		if (byteData.length != 0) {
			return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
		} else {
			return null;
		}
	}

	public String getVideoDataFilePath() {
		return videoDataFilePath;
	}

	public void setVideoDataFilePath(String videoDataFilePath) {
		this.videoDataFilePath = videoDataFilePath;
	}
}
