/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry: one logged-in user at a time in this process. Calls answer from the cloud
 * kept here, at once, with the SDK's error codes where they apply.
 */
public class TIMManager {
    static final int NOT_LOGGED_IN = 6014;
    static final int NO_PERMISSION = 10007;
    static final int NO_SUCH_GROUP = 10010;
    static final int ALREADY_MEMBER = 10013;
    static final int GROUP_ID_TAKEN = 10025;

    /** What the cloud has been told: profiles, groups and each conversation's messages. */
    static final class Cloud {
        static final Map<String, TIMUserProfile> profiles = new ConcurrentHashMap<>();
        static final Map<String, TIMGroupManager.Group> groups = new ConcurrentHashMap<>();
        static final Map<String, List<TIMMessage>> messages = new ConcurrentHashMap<>();
        static final Map<String, TIMMessage> readMarks = new ConcurrentHashMap<>();

        static List<TIMMessage> messages(TIMConversationType type, String peer) {
            return messages.computeIfAbsent(type + "/" + peer, key -> new CopyOnWriteArrayList<>());
        }
    }

    private static final TIMManager INSTANCE = new TIMManager();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private boolean initialized;
    private volatile String user;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /**
     * The context and config go unused; the SDK would start its native runtime here.
     */
    public boolean init(Context context, TIMSdkConfig config) {
        initialized = true;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    String loginUser() {
        return user;
    }

    /** False after telling the callback so when nobody is logged in. */
    boolean checkLogin(TIMCallBack callBack) {
        if (user != null) return true;
        callBack.onError(NOT_LOGGED_IN, "not logged in");
        return false;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // Any non-empty signature is accepted; the SDK checks it with the server.
        if (!initialized || identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            callBack.onError(6013, "not initialised, or no identifier or signature");
            return;
        }
        user = identifier;
        Cloud.profiles.computeIfAbsent(identifier, TIMUserProfile::new);
        if (userConfig.connListener != null) userConfig.connListener.onConnected();
        callBack.onSuccess();
    }

    public void logout(TIMCallBack callBack) {
        if (!checkLogin(callBack)) return;
        user = null;
        callBack.onSuccess();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return Cloud.messages.remove(type + "/" + peer) != null;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** A message sent by another user reaches this process's listeners. */
    void deliver(TIMMessage message) {
        if (message.isSelf()) return;
        List<TIMMessage> list = new ArrayList<>();
        list.add(message);
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(list)) return;
        }
    }
}
