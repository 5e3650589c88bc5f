/*
 * Plain holder for one cached geocoding row: an integer id, the library link, its address text,
 * and the latitude and longitude found for it. Fields start as 0 or null and change only through
 * the setters.
 */
package com.galvovex.apabi.r2kphone.model;

/**
 * 图书馆地址解析结果的缓存（DBLibrary.db），以链接的MD5为键
 */
public class DBLibrary {
	private int id;
	private String link;
	private String address;
	private double latitude;
	private double longitude;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
