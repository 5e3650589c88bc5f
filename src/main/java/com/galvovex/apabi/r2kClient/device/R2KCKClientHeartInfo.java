/*
 * Holds one device heartbeat snapshot: organisation and device ids, serial number, IPv4 address
 * and float CPU and RAM readings, each with a plain getter and setter. The string fields start as
 * empty strings rather than null, and the two floats start at zero.
 */
package com.galvovex.apabi.r2kClient.device;

/***
 * 设备客户端心跳相关信息
 * 
 * @class R2KCKClientHeartInfo
 * 
 */
public class R2KCKClientHeartInfo {
	private String orgId = "";
	private String deviceId = "";
	private float cpuState;
	private float ramState;
	private String sn = "";
	private String ipv4 = "";

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public float getCpuState() {
		return cpuState;
	}

	public void setCpuState(float cpuState) {
		this.cpuState = cpuState;
	}

	public float getRamState() {
		return ramState;
	}

	public void setRamState(float ramState) {
		this.ramState = ramState;
	}

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public String getIpv4() {
		return ipv4;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

}
