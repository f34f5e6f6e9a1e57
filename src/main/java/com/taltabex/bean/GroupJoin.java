/*
 * One bean serves as both request and reply: the request fills userid, guideid and groupid, and
 * the server's reply adds status. ClientController.joinGroup delivers the reply through a Callback
 * of this type.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * A tourist joins a narrator's group; the server answers with the status (100 joined).
 */
public class GroupJoin extends BlockBeanBase {
	private int userid;
	private int guideid;
	private int groupid;
	/**
	 * status is 0 until it is set, so only the reply's value says whether the join succeeded.
	 */
	private int status;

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

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "GroupJoin [" + "userid=" + userid + ", guideid=" + guideid + ", groupid=" + groupid + ", status=" + status + "]";
	}
}
