/*
 * Builds a file-system path in one mutable buffer by chaining appends, with each add overload
 * putting File.separator between its parts but not after the last one. The buffer carries over
 * between calls until clear, so add("a","b") followed by add("c","d") gives "a/bc/d" on a slash
 * platform. The two ensure methods fix up the end of the buffer before getResult or toString reads
 * it.
 */
package com.galvovex.apabikit.util;

import java.io.File;

public class PathConnector 
{
	/**
	 * Only the starting capacity; the StringBuilder grows past it when needed.
	 */
	private static final int DEFAULT_PATH_LEN = 256;
	private StringBuilder mPath = new StringBuilder(DEFAULT_PATH_LEN);

	public PathConnector add(String path1, String path2)
	{
		return addPathAndSep(path1).addPath(path2);
	}

	public PathConnector add(String path1, String path2, String path3)
	{
		return addPathAndSep(path1).addPathAndSep(path2).addPath(path3);		
	}

	public PathConnector add(String path1, String path2, String path3, String path4)
	{
		return addPathAndSep(path1).addPathAndSep(path2).addPathAndSep(path3).addPath(path4);		
	}

	public PathConnector add(String path1, String path2, String path3, String path4, String path5)
	{
		return addPathAndSep(path1).addPathAndSep(path2).addPathAndSep(path3).addPathAndSep(path4).addPath(path5);		
	}

	public PathConnector addPathAndSep(String path)
	{
		mPath.append(path).append(File.separator);
		return this;		
	}

	public PathConnector addPath(String filePath)
	{
		mPath.append(filePath);
		return this;
	}
	
	/**
	 * Puts the separator before the part, so it joins a new part onto text that has no trailing
	 * separator.
	 */
	public PathConnector addSepAndPath(String path)
	{
		mPath.append(File.separator).append(path);
		return this;	
	}

	public PathConnector ensureEndWithFileSep()
	{
		// Only one separator is added, and only when it is missing, so calling this twice adds
		// nothing more.
		if (! mPath.toString().endsWith(File.separator))
		{
			mPath.append(File.separator);
		}
		return this;
	}
	
	public PathConnector ensureNoTailFileSep()
	{
		// Drops just the last character, so "a//" becomes "a/". A buffer holding only a separator
		// is reset to empty.
		if (mPath.toString().endsWith(File.separator))
		{
			String tmp = mPath.toString();
			if (tmp.length() == 1)
			{
				mPath = new StringBuilder(DEFAULT_PATH_LEN);
			}
			else
			{
				mPath = new StringBuilder(DEFAULT_PATH_LEN);
				mPath.append(tmp.substring(0, tmp.length() - 1));
			}
		}
		return this;
	}

	public String getResult()
	{
		return mPath.toString();
	}
	
	public String toString()
	{
		return getResult();
	}
	
	public PathConnector clear()
	{
		mPath = new StringBuilder(DEFAULT_PATH_LEN);
		return this;
	}
}
