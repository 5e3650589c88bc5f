package com.galvovex.apabikit.view.memory;

/**
 * Holds the pixel buffer of a page view.
 */
public interface ViewMemHolder {
	public int[] getMemory();

	/**
	 * Tells through info whether the buffer was newly allocated by this call.
	 */
	public int[] getMemory(AllocInfo info);

	public static class AllocInfo {
		public boolean isAllocated;
	}
}
