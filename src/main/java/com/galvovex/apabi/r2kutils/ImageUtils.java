package com.galvovex.apabi.r2kutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes page images. Decoding reuses one buffer, which cleanup releases.
 */
public class ImageUtils {
	private static byte[] decodeBuffer;

	/**
	 * The image of a file, or null when the file is missing or not an image.
	 */
	public static synchronized Bitmap readBitmap(String filePath) {
		if (filePath == null || !new File(filePath).isFile()) {
			return null;
		}
		if (decodeBuffer == null) {
			decodeBuffer = new byte[16 * 1024];
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inTempStorage = decodeBuffer;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Writes a PNG when the name ends in ".png", a JPEG otherwise.
	 */
	public static void saveMyBitmap(String fileName, Bitmap bitmap) throws IOException {
		File file = new File(fileName);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public static synchronized void cleanup() {
		decodeBuffer = null;
	}
}
