package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * Answer of the statistics servlet: a code and its message.
 */
public class Msg extends BlockBeanBase {
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "Msg [" + "code=" + code + ", msg=" + msg + "]";
	}
}
