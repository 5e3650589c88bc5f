package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.CatalogCallback;

/**
 * Builds the catalog of the open document, either at once or in a task that reports through a
 * callback.
 */
public interface CatalogManager {
	public void startCatalogTask();

	public void startCatalogTask(CatalogCallback catalogCB);

	public void cancleCatalogTask();
}
