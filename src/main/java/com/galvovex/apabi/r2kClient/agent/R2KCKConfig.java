/*
 * Holds agent settings without validation. R2KCKAgent reads the log directory, and R2KCKAgentJob
 * reads the server URL, org id and device id.
 */
package com.galvovex.apabi.r2kClient.agent;

public class R2KCKConfig {

	/**
	 * The server URL is joined directly with "/r2k/api/agent" to form the upload address.
	 */
	private String serverUrl;
	private String agentFileName;
	private int intervalInMinutes;
	private String deviceId;
	private String userAgent;
	private String orgId;
	/**
	 * This is a directory. R2KCKAgent.getAgentFilePtah appends the fixed log file name to it.
	 */
	private String angetFilePath;
	
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public String getAgentFileName() {
		return agentFileName;
	}
	public void setAgentFileName(String agentFileName) {
		this.agentFileName = agentFileName;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getAngetFilePath() {
		return angetFilePath;
	}
	public void setAngetFilePath(String angetFilePath) {
		this.angetFilePath = angetFilePath;
	}
	public int getIntervalInMinutes() {
		return intervalInMinutes;
	}
	public void setIntervalInMinutes(int intervalInMinutes) {
		this.intervalInMinutes = intervalInMinutes;
	}
}
