/*
 * Plain stand-in for the Baidu map SDK's map controller (no registry serves the SDK): it holds the
 * markers and the centre/zoom that the stand-in MapView draws.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	LatLng center;
	float zoom = 16f;
	private final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions && ((MarkerOptions) options).position != null) {
			markers.add((MarkerOptions) options);
			view.invalidate();
		}
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		zoom = update.zoom;
		view.invalidate();
	}
}
