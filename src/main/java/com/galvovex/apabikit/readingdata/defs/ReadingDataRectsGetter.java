/*
 * Declares lookups of the rectangles covered by highlights and by under or delete lines, in two
 * forms: android Rects obtained through a PageView, or CommonRects chosen by a justForRead flag.
 * It also declares an overlap test between two reference positions and the current scale.
 * Implementations decide how the two forms relate.
 */
package com.galvovex.apabikit.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * 取得阅读数据（高亮、下划线、删除线）在文档中和屏幕上的矩形区域
 */
public interface ReadingDataRectsGetter {
	ArrayList<Rect> getRects(Highlight highlight, PageView converter);

	ArrayList<Rect> getRects(CommonBaseForUnderLineAndDeleteLine underOrDeleteLine, PageView converter);

	ArrayList<CommonRect> getRects(Highlight highlight, boolean justForRead);

	ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine underOrDeleteLine, boolean justForRead);

	boolean intersects(RefPos start, RefPos end);

	float getScale();
}
