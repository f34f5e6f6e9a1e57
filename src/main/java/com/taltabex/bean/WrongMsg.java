/*
 * Holds a server state code and a command code with a text message. toString joins all three into
 * one line for logs.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * <li><b>WrongMsg</b>
 * <li><b>This class represents the information which represents the wrong/errors occurred during the operations.</b>
 * <li>
 *
 */
public class WrongMsg extends BlockBeanBase {

	/**
	 * Both codes default to 0 until set, so a 0 in toString cannot be told apart from a value that
	 * was never set.
	 */
	private int curServerState;
	private int curCmdCode;
	private String msg;
	
	public WrongMsg() {}

	public int getCurServerState() {
		return curServerState;
	}

	public void setCurServerState(int curServerState) {
		this.curServerState = curServerState;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCurCmdCode() {
		return curCmdCode;
	}

	public void setCurCmdCode(int curCmdCode) {
		this.curCmdCode = curCmdCode;
	}

	@Override
	public String toString() {
		return "CurrentServerState = " + curServerState + ", CurrentCommandCode = " + curCmdCode + ", msg = " + msg;
	}
	
}
