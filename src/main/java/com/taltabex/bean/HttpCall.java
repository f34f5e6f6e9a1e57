/*
 * A plain bean of the five login fields, with getters, setters and a toString that prints every
 * field.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * HTTP first call (AuthServlet): who logs in and how.
 */
public class HttpCall extends BlockBeanBase {
	/**
	 * An int code that says how the user logs in.
	 */
	private int type;
	private String deviceid;
	private String unionid;
	private String username;
	private String pwd;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public String toString() {
		return "HttpCall [" + "type=" + type + ", deviceid=" + deviceid + ", unionid=" + unionid + ", username=" + username + ", pwd=" + pwd + "]";
	}
}
