package com.galvovex.apabikit.view;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.galvovex.apabikit.view.common.Offset;

/**
 * A view whose page image a magnifier can show.
 */
public interface Magnifiable {
	public Bitmap getBackgroundImage();

	public boolean getImageInfo(ImageInfo result);

	public boolean docToClient(int x, int y, Point dst);

	public boolean haveSameCoordsSystems();

	public boolean getOffsetFromClientToImage(Offset dest);

	/**
	 * The pixels of the page image, row by row.
	 */
	public static class ImageInfo {
		public int[] buffer;
		public int width;
		public int height;
	}
}
