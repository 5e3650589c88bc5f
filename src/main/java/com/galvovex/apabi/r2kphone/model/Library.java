/*
 * Plain data object for one library entry, filled through setters and read back through getters.
 * No method checks or computes anything. Strings stay null, and the coordinates and diatance stay
 * 0, until they are set.
 */
package com.galvovex.apabi.r2kphone.model;

/**
 * 图书馆信息：名称、链接、地址、开放时间、电话、公交，以及定位后的坐标和距离（米）
 */
public class Library {
	private String name;
	private String link;
	private String address;
	private String openTime;
	private String phone;
	private String bus;
	private double latitude;
	private double longitude;
	/**
	 * Being an int, diatance holds whole numbers only, so a fractional distance has to be rounded
	 * or truncated by the caller before setDiatance.
	 */
	private int diatance;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBus() {
		return bus;
	}

	public void setBus(String bus) {
		this.bus = bus;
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

	public int getDiatance() {
		return diatance;
	}

	public void setDiatance(int diatance) {
		this.diatance = diatance;
	}
}
