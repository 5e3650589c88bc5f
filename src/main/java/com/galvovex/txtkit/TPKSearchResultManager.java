package com.galvovex.txtkit;

import java.util.ArrayList;

/**
 * The hits that TXTDocWrapper.nativeSearchText adds, in text order.
 */
public class TPKSearchResultManager
{
	public ArrayList<TPKSearchResult> resultList = new ArrayList<TPKSearchResult>();

	public boolean isEmpty()
	{
		return resultList.isEmpty();
	}
}
