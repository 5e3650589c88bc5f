package com.galvovex.cebxkit;

/**
 * One element of a rendered flow row, reported by the renderer through
 * CEBXStructureDocWrapper.AddFlowElemInfo.
 */
public class CxFlowElemInfo {
	public boolean visible;
	public CxPos baselinepos = new CxPos();
	public char text;
	public int type;

	public float getPosX() {
		return (float) baselinepos.xpos;
	}

	public float getPosY() {
		return (float) baselinepos.ypos;
	}

	public char getText() {
		return text;
	}

	public boolean isTypeOfText() {
		return type == CEBXStructureDocWrapper.DK_FLOWELEMTYPE_TEXT;
	}
}
