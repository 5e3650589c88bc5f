package com.galvovex.cebxkit;

import java.io.Serializable;

/**
 * The range a flow render showed: posstart is its first element, posend the first element after
 * it (the document end at the last page).
 */
public class CxFlowRenderResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public CxFlowPosition posstart = new CxFlowPosition();
	public CxFlowPosition posend = new CxFlowPosition();
	public boolean docbegin;
	public boolean docend;
	public int rowcount;

	/**
	 * True once a render has filled this result.
	 */
	public boolean isValid() {
		return rowcount > 0;
	}

	/**
	 * True when the range start..end meets the rendered range.
	 */
	public boolean contains(CxFlowPosition start, CxFlowPosition end) {
		return CxFlowPosition.isBefore(start, posend) && CxFlowPosition.isEqualOrBefore(posstart, end);
	}

	/**
	 * Copies this result into dest; with copyPositions the positions are copied into dest's own
	 * objects, otherwise dest shares them.
	 */
	public void getData(CxFlowRenderResult dest, boolean copyPositions) {
		if (copyPositions) {
			posstart.copyTo(dest.posstart);
			posend.copyTo(dest.posend);
		} else {
			dest.posstart = posstart;
			dest.posend = posend;
		}
		dest.docbegin = docbegin;
		dest.docend = docend;
		dest.rowcount = rowcount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CxFlowRenderResult)) {
			return false;
		}
		CxFlowRenderResult r = (CxFlowRenderResult) o;
		return posstart.equals(r.posstart) && posend.equals(r.posend) && docbegin == r.docbegin
				&& docend == r.docend && rowcount == r.rowcount;
	}

	@Override
	public int hashCode() {
		return posstart.hashCode() * 31 + posend.hashCode();
	}
}
