/*
 * Holds animation render state for one segment: its clock time, background flags and a list of
 * timeline entries with a count.
 */
package com.galvovex.txtkit;

import java.util.ArrayList;

public class TPKAnimRenderInfo  {
	public int segIndex = 0;
	public TPKClockTime time =new TPKClockTime();
	public boolean background = false;
	public boolean bAsBG = false;
	public ArrayList<TPKTimeLineEX> timeLineEx = new ArrayList<TPKTimeLineEX>();
	public int timeLineExCount = 0;
	
	/**
	 * Cursor for getTimeLineEx. Each call copies the mID of the entry at index into the given
	 * object and then advances; once index passes the last entry, the call does nothing.
	 */
	private int index = 0;
	private void getTimeLineEx(TPKTimeLineEX timeLineEX)
	{
		if(index>=0 && index<=timeLineEx.size()-1)
		{
			timeLineEX.mID = timeLineEx.get(index).mID;
			index++;
		}
	}
}
