package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.PositionData;

/**
 * One entry of the flattened catalog: a chapter title and where the chapter starts.
 */
public class CatalogInfo {
	private PositionData position;
	private String title;

	public void set(PositionData position) {
		this.position = position;
	}

	public void set(String title) {
		this.title = title;
	}

	public PositionData getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
