package com.galvovex.txtkit;

/**
 * One time line of an animation, by its id.
 */
public class TPKTimeLineEX
{
	public int mID;
}
