package com.galvovex.apabikit.view.common;

/**
 * Result of a zoom type correction: true when the zoom type stayed as it was.
 */
public class ZoomTypeCorrectionInfo {
	public boolean corrected;
}
