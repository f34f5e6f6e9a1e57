package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * Heartbeat between client and server; the reserved text is echoed back.
 */
public class Ping extends BlockBeanBase {
	/**
	 * Comes back unchanged in the server's Ping, so it can mark which heartbeat was answered.
	 */
	private String reserved;

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	@Override
	public String toString() {
		return "Ping [" + "reserved=" + reserved + "]";
	}
}
