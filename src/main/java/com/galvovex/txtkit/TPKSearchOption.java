package com.galvovex.txtkit;

/**
 * What TXTDocWrapper.nativeSearchText looks for.
 */
public class TPKSearchOption
{
	public String pattern;
}
