package com.galvovex.txtkit;

import java.util.ArrayList;

/**
 * Filled by TXTDocWrapper.nativeGetDocInfo: the text length and the catalog found so far.
 */
public class TPKDocInfo
{
	public long docSize = 0;
	public ArrayList<TPKCatalog> catalogs = new ArrayList<TPKCatalog>();
}
