/*
 * Cross-out annotation with the element name "DeleteLine" and its own default color; equality and
 * hash both come from its assigned ID.
 */
package com.galvovex.apabikit.def;

public class DeleteLine extends CommonBaseForUnderLineAndDeleteLine {
	private static final long serialVersionUID = -6965615622318201280L;

	DeleteLine(final int id) {
        color = getDefaultColor();
        setID(id);
    }

	@Override
	public String getType() {
		return "DeleteLine";
	}

	@Override
	public int getDefaultColor() {
		return 0xffff0000;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Objects that are not DeleteLine instances, including null, are never equal.
		return (obj instanceof DeleteLine) ?
				super.isTheSameObject((DeleteLine)obj) : false;
	}

	@Override
	public int hashCode() {
	    return mID;
	}

	@Override
	public int getDataStyle() {
		return CROSSOUT;
	}
	
}
