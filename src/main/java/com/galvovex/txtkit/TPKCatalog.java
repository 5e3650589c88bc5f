package com.galvovex.txtkit;

/**
 * One catalog entry: its title and the text position it points at.
 */
public class TPKCatalog
{
	public String title;
	public long pos;
}
