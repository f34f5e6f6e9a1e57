package com.taltabex.bean;

import com.taltabex.beanparser.BlockBeanBase;

/**
 * A narrator dismisses its group; the server passes it on to the members.
 */
public class GroupDismiss extends BlockBeanBase {
	/**
	 * The dismissing narrator's id, which is also its group's id.
	 */
	private int guideid;

	public int getGuideid() {
		return guideid;
	}

	public void setGuideid(int guideid) {
		this.guideid = guideid;
	}

	@Override
	public String toString() {
		return "GroupDismiss [" + "guideid=" + guideid + "]";
	}
}
