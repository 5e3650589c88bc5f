package com.galvovex.apabikit.view.memory;

/**
 * 
 * Just as its name, the memory(int[]) it returns is solid.<br>
 * It won't collect the memory even in extreme condition.<br>
 * See {@link ViewMemHolder}
 * <br>
 * 
 */
public class SolidViewMemHolder implements ViewMemHolder
{
	private int		mSize	= 0;
	private int[]	mMem	= null;

	public SolidViewMemHolder(int size)
	{
		mSize = size;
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
		// The array is allocated on the first request and then kept, so every later call returns
		// the same array.
		if ( mMem != null )
			return mMem;
		try
		{
			mMem = new int[mSize];
			if ( (info != null) )
				info.isAllocated = true;
		}
		catch ( OutOfMemoryError e )
		{
			e.printStackTrace();
			// On out of memory this returns null and leaves mMem null, so the next call tries
			// again.
			return null;
		}
		return mMem;
	}
}
