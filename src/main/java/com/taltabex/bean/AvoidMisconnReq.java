/*
 * A plain bean of four fields with getters and setters; it shares BlockBeanBase with the
 * protocol's other beans, and toString prints every field for logging.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * HTTP pre-login request: which guide Wi-Fi, device and user ask for a connection.
 */
public class AvoidMisconnReq extends BlockBeanBase {
	private String wifiname;
	private String deviceid;
	private String mac;
	/**
	 * userid is an int, so a value that was never set reads as 0, not null.
	 */
	private int userid;

	public String getWifiname() {
		return wifiname;
	}

	public void setWifiname(String wifiname) {
		this.wifiname = wifiname;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	@Override
	public String toString() {
		return "AvoidMisconnReq [" + "wifiname=" + wifiname + ", deviceid=" + deviceid + ", mac=" + mac + ", userid=" + userid + "]";
	}
}
