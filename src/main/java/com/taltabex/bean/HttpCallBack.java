/*
 * Carries a user id, a login success flag, a failure text and a guide name, exposed through
 * getters, setters and a toString.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

public class HttpCallBack extends BlockBeanBase {
	
	private int userid;
	/**
	 * This is a primitive boolean, so it reads false until setLoginstatus is called and cannot
	 * show an unknown state.
	 */
	private boolean loginstatus;
	/**
	 * failurestate and guidename start as null, and toString prints them as the text null.
	 */
	private String failurestate;
	private String guidename;
	
	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public boolean isLoginstatus() {
		return loginstatus;
	}

	public void setLoginstatus(boolean loginstatus) {
		this.loginstatus = loginstatus;
	}

	public String getFailurestate() {
		return failurestate;
	}

	public void setFailurestate(String failurestate) {
		this.failurestate = failurestate;
	}

	public String getGuidename() {
		return guidename;
	}

	public void setGuidename(String guidename) {
		this.guidename = guidename;
	}
	
	@Override
	public String toString() {
		return "HttpCallBack [userid=" + userid + ", loginstatus="
				+ loginstatus + ", failurestate=" + failurestate
				+ ", guidename=" + guidename + "]";
	}
}
