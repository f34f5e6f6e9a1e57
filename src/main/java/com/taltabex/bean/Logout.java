package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * <li><b>This class represents the information which is used to logout.</b>
 * <li>
 *
 */
public class Logout extends BlockBeanBase {

	private int clientID;
	private int statusCode;

	
	/**
	 * Define the code status of the response.
	 *
	 */
	public enum StatusCode {
		OK(100), 
		DUPLICATE_LOGIN(101);
		
		private int value;
		
		private StatusCode(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		
	}
	
	public Logout(){}


	public int getClientID() {
		return clientID;
	}


	public void setClientID(int clientID) {
		this.clientID = clientID;
	}


	public int getStatusCode() {
		return statusCode;
	}


	/**
	 * Accepts any int. Nothing restricts it to the StatusCode values.
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}


	@Override
	public String toString() {
		return "[ClientID =" + clientID + ", statusCode="
				+ statusCode + "]";
	}

}
