package com.galvovex.mercury;

/**
 * Holds the native layout-enumerator handle of a SimpleBlockProcessorWrapper.
 */
public class SimpleBlockLayoutEnumeratorWrapper
{
	private long mMercHandle;

	public void SetMercHandle(long handle)
	{
		mMercHandle = handle;
	}
}
