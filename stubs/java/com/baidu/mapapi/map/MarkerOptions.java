/*
 * Plain stand-in for the Baidu map SDK's marker description (no registry serves the SDK): a point
 * with an optional title, drawn by the stand-in MapView.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	LatLng position;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
