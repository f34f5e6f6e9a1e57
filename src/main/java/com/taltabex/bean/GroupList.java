/*
 * The same bean is both the request and the reply; ClientController.getGroupList hands the reply
 * to its callback.
 */
package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * Asks the server for its groups; the answer carries them in content.
 */
public class GroupList extends BlockBeanBase {
	private String reserved;
	/**
	 * null until set, as in a request, in which case toString prints null.
	 */
	private java.util.List<GroupBean> content;

	public String getReserved() {
		return reserved;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public java.util.List<GroupBean> getContent() {
		return content;
	}

	public void setContent(java.util.List<GroupBean> content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "GroupList [" + "reserved=" + reserved + ", content=" + content + "]";
	}
}
