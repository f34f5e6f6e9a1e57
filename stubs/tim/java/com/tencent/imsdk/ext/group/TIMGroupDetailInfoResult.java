/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk.ext.group;

/** A group's details as the cloud gives them (JS receives them as JSON). */
public class TIMGroupDetailInfoResult {
    private final String groupId;
    private final String groupName;
    private final String groupOwner;
    private final String groupType;
    private final long memberNum;

    public TIMGroupDetailInfoResult(String groupId, String groupName, String groupOwner, String groupType, long memberNum) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupOwner = groupOwner;
        this.groupType = groupType;
        this.memberNum = memberNum;
    }

    public String getGroupOwner() {
        return groupOwner;
    }
}
