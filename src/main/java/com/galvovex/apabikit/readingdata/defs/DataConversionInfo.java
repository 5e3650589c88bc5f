/*
 * Holds two flags, whether a fixed-layout and a reflow position were obtained; every setter writes
 * both together through set.
 */
package com.galvovex.apabikit.readingdata.defs;

/**
 * 批注位置换算的结果：版式位置、流式位置是否得到
 */
public class DataConversionInfo {
	public boolean fixedflowInfoOK;
	public boolean reflowInfoOK;

	public void set(boolean fixedflowOK, boolean reflowOK) {
		fixedflowInfoOK = fixedflowOK;
		reflowInfoOK = reflowOK;
	}

	public void setBothOK() {
		set(true, true);
	}

	public void setBothInvalid() {
		set(false, false);
	}

	public void setOnlyFixedflowInfoOK() {
		set(true, false);
	}
}
