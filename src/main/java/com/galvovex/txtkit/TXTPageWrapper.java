/*
 * Wraps a native page handle held in a public field. It exposes position, range and text-rectangle
 * queries, and maps a point to a character index by hit testing.
 */
package com.galvovex.txtkit;

import android.graphics.Point;

import com.galvovex.commondef.CommonLong;

import java.io.Serializable;

public class TXTPageWrapper implements Serializable
{

	private static final long serialVersionUID = 267305043924681519L;

	public long page;

	public long GetPage()
	{
		return page;
	}

	/**
	 * Starts idx at -1 and keeps it there for a null point. If the native hit test returns a
	 * nonzero code, idx is reset to -1; otherwise the character index the native call wrote into
	 * idx is returned.
	 */
	public long hitTest(Point point)
	{
		CommonLong idx = new CommonLong();
		idx.longValue = -1;
		if (point != null)
		{
			int nRes = nativeHitTest(point.x, point.y, idx);
			if (nRes != 0)
				idx.longValue = -1;
		}
		return idx.longValue;
	}

	public native long nativeGetStartPos();

	public native int nativeGetPageNum();

	public native int nativeGetDataSize();

	public native int nativeGetTextRects(long startPos, long endPos,
			TPKTextRect tpkTextRect);

	public native int nativeGetWordRange(long pos, CommonLong wordStartPos,
			CommonLong wordEndPos);

	private native int nativeHitTest(int x, int y, CommonLong charIndex);

}
