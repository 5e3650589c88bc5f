package com.galvovex.apabikit.view.common;

/**
 * A distance in pixels along both axes.
 */
public class Offset {
	public float x;
	public float y;
}
