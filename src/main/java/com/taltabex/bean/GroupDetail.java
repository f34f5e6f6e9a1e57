/*
 * Holds a group id and a member count as plain ints, with getters, setters and a toString for
 * logs. Nothing checks the count against actual members, and both start at zero.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

public class GroupDetail extends BlockBeanBase {
	
	private int groupID;
	private int numGroupMember;
	
	public GroupDetail() {}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public int getNumGroupMember() {
		return numGroupMember;
	}

	public void setNumGroupMember(int numGroupMember) {
		this.numGroupMember = numGroupMember;
	}
	
	@Override
	public String toString() {
		return "GroupDetail [groupID=" + groupID + ", numGroupMember="
				+ numGroupMember + "]";
	}
	
}
