package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * A position in the flow (reflowed) text: paragraph index and element index in it. The
 * document begins at (0, 0); the renderer reports the document end as
 * (Integer.MAX_VALUE, Integer.MAX_VALUE), which orders after every other position.
 */
public class CxFlowPosition implements Serializable {
	private static final long serialVersionUID = 1L;

	public int paraIndex;
	public int elemIndex;

	public CxFlowPosition() {
	}

	public CxFlowPosition(int paraIndex, int elemIndex) {
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
	}

	public void copyTo(CxFlowPosition dest) {
		dest.paraIndex = paraIndex;
		dest.elemIndex = elemIndex;
	}

	public boolean isDocBegin() {
		return paraIndex == 0 && elemIndex == 0;
	}

	public boolean isDocEnd() {
		return paraIndex == Integer.MAX_VALUE && elemIndex == Integer.MAX_VALUE;
	}

	public static boolean isBefore(CxFlowPosition a, CxFlowPosition b) {
		return a.paraIndex < b.paraIndex
				|| (a.paraIndex == b.paraIndex && a.elemIndex < b.elemIndex);
	}

	public static boolean isEqualOrBefore(CxFlowPosition a, CxFlowPosition b) {
		return !isBefore(b, a);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CxFlowPosition)) {
			return false;
		}
		CxFlowPosition p = (CxFlowPosition) o;
		return p.paraIndex == paraIndex && p.elemIndex == elemIndex;
	}

	@Override
	public int hashCode() {
		return paraIndex * 31 + elemIndex;
	}
}
