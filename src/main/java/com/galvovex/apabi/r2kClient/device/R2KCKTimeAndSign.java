package com.galvovex.apabi.r2kClient.device;

/**
 * A signed time stamp for an e-book request: the time, the signature and the user name it was
 * issued for. It is usable once both time and signature are known.
 */
public class R2KCKTimeAndSign {
	private String time;
	private String sign;
	private String userName;

	public boolean isAvalible() {
		return time != null && sign != null;
	}

	public String getTime() {
		return time;
	}

	public String getSign() {
		return sign;
	}

	public String getUserName() {
		return userName;
	}
}
