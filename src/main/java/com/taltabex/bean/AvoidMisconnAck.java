package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * HTTP pre-login answer: the server's TCP port and the protocol id to log in with.
 */
public class AvoidMisconnAck extends BlockBeanBase {
	/**
	 * The TCP port to connect to after this HTTP step.
	 */
	private int port;
	/**
	 * Sent back as TcpLoginInfo.proid in the TCP login.
	 */
	private int proid;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getProid() {
		return proid;
	}

	public void setProid(int proid) {
		this.proid = proid;
	}

	@Override
	public String toString() {
		return "AvoidMisconnAck [" + "port=" + port + ", proid=" + proid + "]";
	}
}
