/*
 * Lazily allocates an int buffer of a fixed size and holds it only through a soft reference, so
 * the garbage collector may reclaim it. getMemory returns the cached array while it is still
 * alive. AllocInfo, when given, reports whether this call allocated.
 */
package com.galvovex.apabikit.view.memory;

import java.lang.ref.SoftReference;

/**
 * SoftViewMemHolder
 * <br>
 * Holds the memory(int[]) through a soft reference, so it may be collected.
 * <br> See {@link com.galvovex.apabikit.view.memory.ViewMemHolder}
 */
public class SoftViewMemHolder implements ViewMemHolder
{
	private int							mSize	= 0;
	private SoftReference<int[]>	mMem	= null;
	private boolean						mTryToGetEachTime = false;

	public SoftViewMemHolder(int size)
	{
		mSize = size;
	}

	public void setTryToGetEachTime( boolean tryOrNot )
	{
		mTryToGetEachTime = tryOrNot;
	}
	
	@Override
	public int[] getMemory()
	{
		return getMemory( null );
	}

	@Override
	public int[] getMemory( AllocInfo info )
	{
		if ( (info != null) )
			info.isAllocated = false;
		int[] mem = null;
		if ( mMem != null )
		{
			mem = mMem.get();
			// After the array has been reclaimed, this returns null unless mTryToGetEachTime is
			// set, in which case a new array is allocated.
			if ( (mem != null) || !mTryToGetEachTime ) 
				return mem;
		}
		
		try
		{
			mem = new int[mSize];
			mMem = new SoftReference<int[]>( mem );
			if ( (info != null) )
				info.isAllocated = true;
		}
		catch ( OutOfMemoryError e )
		{
			return mem;
		}
		return mem;
	}
}
