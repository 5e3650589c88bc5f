/*
 * Holds a point in doubles; CxFlowElemInfo reads it as a float baseline position.
 */
package com.galvovex.cebxkit;

/**
 * A point.
 */
public class CxPos {
	public double xpos;
	public double ypos;
}
