/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    private List<TIMMessage> messages() {
        return TIMManager.Cloud.messages(type, peer);
    }

    /** Messages after the read mark that others sent. */
    public long getUnreadMessageNum() {
        List<TIMMessage> messages = messages();
        // Read marks are keyed by conversation type and peer only, so every user logged in during
        // this process shares one mark per conversation, whereas the SDK keeps unread counts for
        // each user.
        int from = messages.indexOf(TIMManager.Cloud.readMarks.get(type + "/" + peer)) + 1;
        return messages.subList(from, messages.size()).stream().filter(m -> !m.isSelf()).count();
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> messages = messages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public String getGroupName() {
        TIMGroupManager.Group group = type == TIMConversationType.Group ? TIMManager.Cloud.groups.get(peer) : null;
        return group == null ? "" : group.name;
    }

    /** Up to count messages before last (the newest when null), oldest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        if (TIMManager.getInstance().loginUser() == null) {
            callBack.onError(TIMManager.NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMMessage> messages = messages();
        int end = last == null ? messages.size() : Math.max(messages.indexOf(last), 0);
        callBack.onSuccess(new ArrayList<>(messages.subList(Math.max(0, end - count), end)));
    }

    public void setReadMessage(TIMMessage message, TIMCallBack callBack) {
        TIMMessage mark = message != null ? message : getLastMsg();
        if (mark != null) TIMManager.Cloud.readMarks.put(type + "/" + peer, mark);
        callBack.onSuccess();
    }

    public void sendMessage(TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        String user = TIMManager.getInstance().loginUser();
        if (user == null) {
            callBack.onError(TIMManager.NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMGroupManager.Group group = TIMManager.Cloud.groups.get(peer);
        if (type == TIMConversationType.Group && (group == null || !group.members.contains(user))) {
            callBack.onError(TIMManager.NO_SUCH_GROUP, "not a member of " + peer);
            return;
        }
        message.sender = user;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.msgId = UUID.randomUUID().toString();
        message.conversation = this;
        messages().add(message);
        TIMManager.getInstance().deliver(message);
        callBack.onSuccess(message);
    }
}
