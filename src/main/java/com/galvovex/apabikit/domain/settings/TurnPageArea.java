/*
 * Stores the turn-page area value together with a normal-habit flag. Setting the value reduces it
 * modulo 3, and the result drives the flag.
 */
package com.galvovex.apabikit.domain.settings;

public class TurnPageArea extends SettingsBaseInfo {
	private int mValue= 1;
	private boolean mIsNormalHabit = true;
	
	public TurnPageArea() {
		setNormalHabit(true);
	}
	
	public TurnPageArea(int pValue,boolean pHabit){
		this.mValue=pValue;
		setNormalHabit(pHabit);
	}
	
	public int getTurnPageAreaValue() {
		return mValue%3;
	}
	
	/**
	 * Non-positive input is ignored. For example, 4 is stored as 1, which sets the habit to
	 * normal, while 3 is stored as 0 and leaves the flag unchanged.
	 */
	public void setTurnPageAreaValue(int pValue) {
		if(pValue <= 0){
			return;
		}
		this.mValue=pValue%3;
		setTurnPageValue();
	}
	
	private void setTurnPageValue() {
		switch (mValue) {
		case 1:
			mIsNormalHabit = true;
			break;
		case 2:
			mIsNormalHabit = false;
			break;
		default:
			break;
		}
	}
	
	public void setNormalHabit(boolean isNormalHabit) {
		this.mIsNormalHabit = isNormalHabit;
	}
	
	public boolean isNormalHabit() {
		return this.mIsNormalHabit;
	}
	
}
