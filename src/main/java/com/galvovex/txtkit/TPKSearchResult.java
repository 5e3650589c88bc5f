package com.galvovex.txtkit;

/**
 * One hit of a text search: the text position where the pattern starts.
 */
public class TPKSearchResult
{
	public long textPos = -1;
}
