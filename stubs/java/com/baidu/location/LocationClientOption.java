/*
 * Plain stand-in for the Baidu location SDK's request options (no registry serves the SDK).
 * Only the scan span changes what the stand-in client does; GPS and coordinate type are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
