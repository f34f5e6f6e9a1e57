/*
 * Records a client id, a login time and whether the client is a guide, with no toString override.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

import java.util.Date;

public class LoginInfo extends BlockBeanBase {
	private Integer clientID;
	/**
	 * setLoginTime keeps the Date reference it is given, so later changes to that Date show here
	 * too.
	 */
	private Date loginTime;
	private boolean isGuide;
	
	
	public LoginInfo(){}
	
	
	public boolean isGuide() {
		return isGuide;
	}


	public void setGuide(boolean isGuide) {
		this.isGuide = isGuide;
	}


	public Integer getClientID() {
		return clientID;
	}
	public void setClientID(Integer clientID) {
		this.clientID = clientID;
	}
	public Date getLoginTime() {
		return loginTime;
	}
	public void setLoginTime(Date date) {
		this.loginTime = date;
	}

}
