package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * One group in the server's list: its id (the narrator's) and the narrator's name.
 */
public class GroupBean extends BlockBeanBase {
	/**
	 * Equal to the narrator's id, as in GroupCreateAndJoin.
	 */
	private int groupid;
	private String name;

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "GroupBean [" + "groupid=" + groupid + ", name=" + name + "]";
	}
}
