/*
 * Underline annotation data whose default color is red and whose style code 4 makes SharedIcons
 * draw a bottom-line icon.
 */
package com.galvovex.apabikit.def;

import android.graphics.Color;

public class UnderLine extends CommonBaseForUnderLineAndDeleteLine {
	private static final long serialVersionUID = 3406861319441135695L;


	UnderLine(int id) {
		super();
		this.color = getDefaultColor();
		super.setID(id);
	}


	@Override
	public String getType() {
		return "UnderLine";
	}

	@Override
	public int getDefaultColor() {
		return Color.RED;

	}

	/**
	 * Only another UnderLine can be equal, and the base check decides; hashCode uses the id alone.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UnderLine))
			return false;

		return super.isTheSameObject((BaseData) o);
	}

	@Override
	public int hashCode() {
		return mID;
	}
	@Override
	public int getDataStyle() {
		return 4;
	}
}
