/*
 * Callbacks used by the catalog list: one opens a chosen entry's position, the other shows the
 * current level's title.
 */
package com.galvovex.apabi.r2kClient.reading.book.catalog;

import com.galvovex.apabikit.def.PositionData;

/**
 * 目录接口
 *
 */
public interface R2KCKCatalogDelegate {
	void getReadyForCatalogOpen(PositionData positionData);
	void updateTitle(String title);
}
