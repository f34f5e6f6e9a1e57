/*
 * Wraps a Tencent IM conversation as a flat, mutable snapshot, copying its peer id, type, unread
 * count, last message and group name once at construction. Profile holds a display name and face
 * URL; the constructor fills only the name. requestProfile reports group conversations at once
 * with an empty list and asks the friendship manager for the peer's profile otherwise.
 */
package com.bravimex.arguide.react.module.im.entity;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

public class ReactTimConversation {

    private String conversationId;
    private TIMConversationType type;
    private long unReadMessageNum;
    private ReactTimMessage lastMessage;
    /**
     * Created eagerly so the constructor can write conversationName; setProfile may later replace
     * it, even with null.
     */
    private Profile profile = new Profile();

    public static class Profile {
        public String conversationName;
        public String faceURL;
    }

    public ReactTimConversation(TIMConversation timConversation) {
        // A null conversation leaves every field at its default: null id, type and last message,
        // zero unread, empty profile.
        if(timConversation == null) return;
        conversationId = timConversation.getPeer();
        type = timConversation.getType();
        unReadMessageNum = timConversation.getUnreadMessageNum();
        lastMessage = new ReactTimMessage(timConversation.getLastMsg());
        // Copied for every conversation type; faceURL is never set here.
        profile.conversationName = timConversation.getGroupName();
    }

    public void requestProfile(TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // Groups call onSuccess synchronously, so callers must handle both immediate and later
        // callbacks; a null type falls to the else branch.
        if (type == TIMConversationType.Group) {
            callBack.onSuccess(Collections.<TIMUserProfile>emptyList());
        } else {
            TIMFriendshipManager.getInstance().getUsersProfile(Collections.singletonList(conversationId), true, callBack);
        }
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public long getUnReadMessageNum() {
        return unReadMessageNum;
    }

    public void setUnReadMessageNum(long unReadMessageNum) {
        this.unReadMessageNum = unReadMessageNum;
    }

    public ReactTimMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ReactTimMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

}
