package com.galvovex.apabi.r2kphone.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {

	/**
	 * 读取本地图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap readBitmap(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}
}
