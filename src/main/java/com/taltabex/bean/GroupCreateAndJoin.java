package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * A narrator creates the group with its own id and joins it; the server answers with the same.
 */
public class GroupCreateAndJoin extends BlockBeanBase {
	/**
	 * Equal to userid, because a narrator's group carries the narrator's own id.
	 */
	private int groupid;
	private int userid;
	private String reserved;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	@Override
	public String toString() {
		return "GroupCreateAndJoin [" + "groupid=" + groupid + ", userid=" + userid + ", reserved=" + reserved + "]";
	}
}
