package com.galvovex.apabikit.view.txt;

/**
 * Receives a TXT catalog loaded from file; it names the file to load.
 */
public interface ReceiverOfLoadedTxtCatalog {
	public String getPathForLoading();
}
