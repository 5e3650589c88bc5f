/*
 * Holds a native video handle and fetches its poster image or file data into a new CommonFileInfo,
 * returning null whenever the native call reports failure.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonFileInfo;

public class CEBXVideoWrapper {
	/**
	 * Set only by the constructor.
	 */
	private long xekVideo;
	
	public CEBXVideoWrapper(long xekVideo)
	{
		this.xekVideo = xekVideo;
	}
	
	public CommonFileInfo getPosterImageData()
	{
		final CommonFileInfo imageData = new CommonFileInfo();
		if (!nativeGetPosterImageData(imageData)) {
			return null;
		}
		return imageData;
	}
	
	public CommonFileInfo getFileData()
	{
		final CommonFileInfo fileData = new CommonFileInfo();
		if (!nativeGetFile(fileData))
		{
			return null;
		}
		return fileData;
	}
    

	//Native Method
	private native boolean nativeGetPosterImageData(CommonFileInfo imageData);
	
	private native boolean nativeGetFile(CommonFileInfo fileData);

}
