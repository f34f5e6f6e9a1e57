package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * Registers a client's UDP address with the server, which acks with the same bean.
 */
public class UDPLogin extends BlockBeanBase {
	private int clientID;
	private long loginTime;

	public int getClientID() {
		return clientID;
	}

	/**
	 * Setters keep whatever is given; nothing here checks the ID or time for zero or negative
	 * values.
	 */
	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	@Override
	public String toString() {
		return "UDPLogin [" + "clientID=" + clientID + ", loginTime=" + loginTime + "]";
	}
}
