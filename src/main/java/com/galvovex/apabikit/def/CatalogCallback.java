/*
 * Callback for asynchronous catalog loading: progress, start, end and the resulting tree.
 */
package com.galvovex.apabikit.def;

/**
 * 异步读取目录的回调
 */
public interface CatalogCallback {
	void onUpdate(float progress);

	void onCatalogStart();

	void onCatalogEnd();

	void onCatalogResult(CatalogData data);
}
