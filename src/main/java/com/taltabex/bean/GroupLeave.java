package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * A member leaves a group; the server acks with the same.
 */
public class GroupLeave extends BlockBeanBase {
	private int userid;
	/**
	 * The narrator whose group is left, which is also that group's id.
	 */
	private int guideid;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getGuideid() {
		return guideid;
	}

	public void setGuideid(int guideid) {
		this.guideid = guideid;
	}

	@Override
	public String toString() {
		return "GroupLeave [" + "userid=" + userid + ", guideid=" + guideid + "]";
	}
}
