package com.galvovex.cebxkit;

/**
 * One flow search hit: its first element and the element after it.
 */
public class CxFlowSearchResult {
	public CxFlowPosition posstart = new CxFlowPosition();
	public CxFlowPosition posend = new CxFlowPosition();
}
