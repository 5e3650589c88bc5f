/*
 * Holds the string items that the DRM processor passes back for URL lists. Newlist records the
 * announced count and creates the list, and AddItem appends to it.
 */
package com.galvovex.drmkit;

import java.util.ArrayList;

public class DmList
{
	public int itemCount;
	public ArrayList<String> list;
	
	public DmList()
	{
		this.list = null;
		this.itemCount = 0;
	}
	
	public void Newlist(final int itemSize)
	{
		// itemCount is the announced size only; the number of items actually added can differ.
		this.itemCount = itemSize;
		this.list = new ArrayList<String>();
	}
	
	public void AddItem(final String text)
	{
		// Items added before Newlist is called are dropped.
		if (this.list != null)
		{
			this.list.add(text);
		}
	}
	
	public void AddItem(final char[] chars)
	{
		final String text = new String(chars);
		if (this.list != null)
		{
			this.list.add(text);
		}
	}
	
	public String getItem(final int index)
	{
		if (this.list == null)
		{
			return null;
		}
		// Bounds come from the items actually added, not from itemCount, so an index past them
		// gives null.
		if (index < 0 || index >= this.list.size())
		{
			return null;
		}
		return this.list.get(index);
	}
}
