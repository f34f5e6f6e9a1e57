package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * TCP login: the client sends its protocol id; the server answers with the same and a state
 * (100 logged in, 101 refused, 102 logged in elsewhere).
 */
public class TcpLoginInfo extends BlockBeanBase {
	private int proid;
	/**
	 * Set only in the answer. Check for 100 before treating the client as logged in; 102 means
	 * another login took over.
	 */
	private int state;

	public int getProid() {
		return proid;
	}

	public void setProid(int proid) {
		this.proid = proid;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "TcpLoginInfo [" + "proid=" + proid + ", state=" + state + "]";
	}
}
