/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    static class Group {
        final String id;
        final String name;
        final String type;
        final String owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String id, String name, String type, String owner) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.owner = owner;
            members.add(owner);
        }
    }

    /** What a new group is to be; JS sends it as JSON with these names. */
    public static class CreateGroupParam {
        String groupType;
        String groupName;
        String groupId;
        String introduction;
        String faceUrl;
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    private static String user() {
        return TIMManager.getInstance().loginUser();
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> callBack) {
        if (user() == null) {
            callBack.onError(TIMManager.NOT_LOGGED_IN, "not logged in");
            return;
        }
        String id = param.groupId == null || param.groupId.isEmpty() ? "@TGS#" + UUID.randomUUID() : param.groupId;
        // Only the id, name, type and owner are stored; the introduction and faceUrl in the param
        // are never read, whereas the SDK keeps them on the new group.
        if (TIMManager.Cloud.groups.putIfAbsent(id, new Group(id, param.groupName, param.groupType, user())) != null) {
            callBack.onError(TIMManager.GROUP_ID_TAKEN, "group id " + id + " is taken");
            return;
        }
        callBack.onSuccess(id);
    }

    /** Details of each group asked for; one that does not exist comes back without an owner. */
    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        if (user() == null) {
            callBack.onError(TIMManager.NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupDetailInfoResult> results = new ArrayList<>();
        for (String id : groupIds) {
            Group group = TIMManager.Cloud.groups.get(id);
            results.add(group == null ? new TIMGroupDetailInfoResult(id, null, null, null, 0)
                    : new TIMGroupDetailInfoResult(id, group.name, group.owner, group.type, group.members.size()));
        }
        callBack.onSuccess(results);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        Group group = TIMManager.Cloud.groups.get(groupId);
        if (user() == null || group == null) {
            callBack.onError(user() == null ? TIMManager.NOT_LOGGED_IN : TIMManager.NO_SUCH_GROUP, "cannot list " + groupId);
            return;
        }
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String member : group.members) {
            members.add(new TIMGroupMemberInfo(member));
        }
        callBack.onSuccess(members);
    }

    /** False after telling the callback why the call is not possible. */
    private static boolean check(Group group, String groupId, TIMCallBack callBack) {
        if (!TIMManager.getInstance().checkLogin(callBack)) return false;
        if (group != null) return true;
        callBack.onError(TIMManager.NO_SUCH_GROUP, "no group " + groupId);
        return false;
    }

    public void deleteGroup(String groupId, TIMCallBack callBack) {
        Group group = TIMManager.Cloud.groups.get(groupId);
        if (!check(group, groupId, callBack)) return;
        if (!group.owner.equals(user())) {
            callBack.onError(TIMManager.NO_PERMISSION, "only the owner dissolves " + groupId);
            return;
        }
        TIMManager.Cloud.groups.remove(groupId);
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        callBack.onSuccess();
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        Group group = TIMManager.Cloud.groups.get(groupId);
        if (!check(group, groupId, callBack)) return;
        // The reason is ignored and the caller joins at once, whatever the group type, whereas in
        // the SDK the reason goes with the join application, which some group types hold for
        // approval.
        if (!group.members.add(user())) {
            callBack.onError(TIMManager.ALREADY_MEMBER, "already a member of " + groupId);
            return;
        }
        callBack.onSuccess();
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        Group group = TIMManager.Cloud.groups.get(groupId);
        if (!check(group == null || !group.members.contains(user()) ? null : group, groupId, callBack)) return;
        group.members.remove(user());
        callBack.onSuccess();
    }
}
