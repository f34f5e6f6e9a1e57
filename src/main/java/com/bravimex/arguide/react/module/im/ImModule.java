/*
 * Bridges a React Native app to two messaging back ends: the Vas audio-service controller
 * (mController) and the TIM instant-messaging SDK. It exposes promise-based methods to JavaScript
 * and sends device events back. Most user actions run as a chain in which the Vas step must
 * succeed before the TIM step starts. When a TIM step fails after Vas succeeded, the code undoes
 * the Vas step where it provides a way to (logout after login, dissolveGroup after createGroup).
 * Incoming TIM messages and connection changes arrive through the listener interfaces the class
 * implements and reach JavaScript through sendEvent, while TIM is initialized lazily on the first
 * login and history paging keeps an anchor that leave, dissolve and logout reset.
 */
package com.bravimex.arguide.react.module.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.arguide.react.module.im.entity.ReactTimConversation;
import com.bravimex.arguide.react.module.im.entity.ReactTimMessage;
import com.bravimex.arguide.react.module.im.entity.ReactTimUserInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.reflect.TypeToken;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupBean;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupList;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.session.SessionWrapper;
import com.norvador.aduio.service.ClientController;
import com.norvador.aduio.service.core.bean.Login;
import com.norvador.aduio.service.core.connect.Callback;
import com.norvador.aduio.service.core.connect.ClientType;
import com.norvador.aduio.service.core.connect.ConnectionListener;
import com.norvador.aduio.service.core.connect.MessageListener;
import com.ixralio.lib.core.utils.FileUtil;
import com.ixralio.lib.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One instance receives Vas messages and connection changes, plus TIM connection and user-status
 * callbacks. It also receives TIM new-message callbacks while registered: that listener is added
 * only after a group is created or joined, and removed on logout or dissolve.
 */
@ReactModule(name = ImModule.NAME)
public class ImModule extends ReactContextBaseJavaModule implements MessageListener,
        TIMConnListener, TIMUserStatusListener, ConnectionListener, TIMMessageListener {

    private static final String TAG = "ImModule";
    static final String NAME = "ImModule";
    public static final int SDK_APP_ID = 0;
    private static final int PORT = 8080;
    private static final String IP = "203.0.113.10";

    public static final String CLIENT_TYPE_NARRATOR = "CLIENT_TYPE_NARRATOR";
    public static final String CLIENT_TYPE_TST = "CLIENT_TYPE_TST";
    public static final String EVENT_CONNECT_STATE = "EVENT_CONNECT_STATE";
    public static final String ON_FORCE_OFFLINE = "ON_FORCE_OFFLINE";
    public static final String EVENT_RECEIVED_MESSAGE = "EVENT_RECEIVED_MESSAGE";

    /**
     * Last connection state reported to JavaScript, either "connected" or the disconnect message.
     * Starting empty lets the first real state through, and repeated identical states are
     * swallowed.
     */
    private String vasConnectionState = "";
    /**
     * Set once initTim succeeds; login retries initialization on every call until then.
     */
    private boolean timInitialized = false;
    private ClientController mController;
    /**
     * Anchor for history paging: getHistoryMessage passes it to the TIM query so the next call
     * continues from it, and null means start from the newest messages.
     */
    private TIMMessage oldestMessage;
    /**
     * Conversation key, formatted "type/id", that oldestMessage belongs to.
     */
    private String oldestConversation;

    public ImModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        Context context = reactContext.getApplicationContext();
        // The controller is built with a fixed server address and the shared Gson, so its payloads
        // serialize like the rest of the module. It gets this module as both message and
        // connection listener.
        mController = new ClientController.Builder()
                .debugEnable(false)
                .setServerIp(IP)
                .setServerPort(PORT)
                .setGson(GsonUtil.getInstance().getGson())
                .build(context);
        mController.setMessageListener(this);
        mController.setConnectionListener(this);
        // TIM listeners are attached through the user config here, before initTim and any TIM
        // login, so connection and force-offline callbacks are in place from the first session.
        TIMManager.getInstance().setUserConfig(new TIMUserConfig()
                .setConnectionListener(this)
                .setUserStatusListener(this)
        );
    }

    @Override
    public Map<String, Object> getConstants() {
        // Exposes client-type values and event names to JavaScript, so scripts pass matching
        // client types to login and subscribe with the exact event names this module emits.
        final Map<String, Object> constants = new HashMap<>();
        constants.put(CLIENT_TYPE_NARRATOR, ClientType.NARRATOR.VALUE);
        constants.put(CLIENT_TYPE_TST, ClientType.TST.VALUE);
        constants.put(EVENT_CONNECT_STATE, EVENT_CONNECT_STATE);
        constants.put(ON_FORCE_OFFLINE, ON_FORCE_OFFLINE);
        constants.put(EVENT_RECEIVED_MESSAGE, EVENT_RECEIVED_MESSAGE);
        return constants;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Releases the controller when the React instance is torn down.
        mController.onDestroy();
    }

    // VasMessageSDK start
    @Override
    public void onReceivedMessage(Data.DataType dataType, Data data) {
        // Vas messages are only logged; none are forwarded to JavaScript.
        Log.d(TAG, "On Vas received message: " + data.toString());
    }

    @Override
    public void onAudioServerConnected() {
        Log.d(TAG, "On Vas connected");
        // Duplicate connect notifications are dropped so JavaScript sees one event per change;
        // connect, connect, disconnect("timeout") emits two events.
        if (vasConnectionState.equals("connected")) return;
        vasConnectionState = "connected";
        WritableMap map = Arguments.createMap();
        map.putString("msg", "connected");
        sendEvent(EVENT_CONNECT_STATE, map);
    }

    @Override
    public void onAudioServerDisconnected(String msg) {
        Log.e(TAG, "On Vas disconnected: " + msg);
        // Disconnects are deduplicated the same way, with the message text doubling as the state.
        // Two disconnects with the same text emit once, while a different text emits again.
        if (vasConnectionState.equals(msg)) return;
        vasConnectionState = msg;
        WritableMap map = Arguments.createMap();
        map.putString("msg", msg);
        sendEvent(EVENT_CONNECT_STATE, map);
    }

    // VasMessageSDK end

    // TIMSDK start
    // TIMConnListener
    @Override
    public void onConnected() {
        // TIM connection changes are only logged; JavaScript learns of connection state only
        // through the Vas events.
        Log.d(TAG, "On Tim connected");
    }

    @Override
    public void onDisconnected(int code, String desc) {
        Log.e(TAG, "On Tim disconnected: code --- " + code + " msg --- " + desc);
    }

    @Override
    public void onWifiNeedAuth(String name) {
        Log.e(TAG, "On Tim wifi need auth: " + name);
    }

    // TIMUserStatusListener
    @Override
    public void onForceOffline() {
        Log.e(TAG, "On Tim force offline");
        // Emitted with no payload. handleTimError raises the same event for code 6014, and
        // getGroupList raises it when the Vas error mentions UnLogin.
        sendEvent(ON_FORCE_OFFLINE, null);
    }

    @Override
    public void onUserSigExpired() {
        Log.e(TAG, "On Tim userSig expired");
    }

    // TIMMessageListener
    @Override
    public boolean onNewMessages(List<TIMMessage> msgList) {
        Log.d(TAG, "On Tim received message: " + "size -- " + msgList.size());
        // Null entries are skipped. Each remaining message goes through onTimReceived, which also
        // drops messages sent by this user.
        for (TIMMessage timMessage : msgList) {
            if (timMessage == null) continue;
            onTimReceived(timMessage);
        }
        return false;
    }
    // TIMSDK end

    @ReactMethod
    public void login(int clientType, int name, String userSig, Promise p) {
        // The assignment inside the condition runs initTim only while it has not yet succeeded. A
        // failed init rejects with "0" and leaves the flag false, so the next login tries again.
        if (!timInitialized && !(timInitialized = initTim())) {
            p.reject("0", "Login exception please retry !");
            return;
        }
        // clientType must match a ClientType value, such as those exported by getConstants;
        // anything else rejects with "-1".
        ClientType type = ClientType.get(clientType);
        if (type == null) {
            p.reject("-1", "错误的客户端类型: " + clientType);
            return;
        }
        if (TextUtils.isEmpty(userSig)) {
            p.reject("-2", "错误的用户签名");
            return;
        }
        // Any previous Vas session is ended, with no callback, before logging in, so a repeated
        // login starts fresh.
        mController.logout(null);
        // Vas login comes first. TIM login runs only inside its success callback, with the numeric
        // name turned into a string user id (42 becomes "42").
        mController.login(new Login(type, name), new Callback<Void>() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "On Vas login exception: " + error);
                p.reject("-3", "On audio service connect exception: "+error);
            }

            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "On Vas login success !");
                TIMManager.getInstance().login(name + "", userSig, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "On Tim login exception: code --- " + code + " msg --- " + desc);
                        // TIM login failed after Vas succeeded, so the Vas session is logged out
                        // again to keep both back ends in step before rejecting with "-4".
                        mController.logout(null);
                        p.reject("-4", "On Tim login exception: code --- " + code + " msg --- " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "On Tim login success: " + name);
                        // Resolves with the numeric name that was passed in.
                        p.resolve(name);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void logout(Promise p) {
        mController.logout(new Callback<Void>() {
            @Override
            public void onError(String error) {
                // An error containing "UnLogin" means there was no Vas session to end. It proceeds
                // exactly as a successful Vas logout and still logs out of TIM.
                if (error.contains("UnLogin")) {
                    onSuccess(null);
                    return;
                }
                Log.e(TAG, "On Vas logout exception: " + error);
                p.reject("-1", "On Vas logout exception: " + error);
            }

            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "On Vas logout success");
                TIMManager.getInstance().logout(new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // A TIM logout failure is logged and run through handleTimError, then
                        // handled as success, so local state is still cleared and the promise
                        // resolves.
                        handleTimError("On Tim logout exception", code, desc);
                        onSuccess();
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "On Tim logout success");
                        // Stops delivery of TIM messages and drops the paging anchor, so the next
                        // user starts history from the newest message.
                        TIMManager.getInstance().removeMessageListener(ImModule.this);
                        oldestMessage = null;
                        p.resolve("logout success");
                    }
                });
            }
        });
    }

    @ReactMethod
    public void setUserInfo(String name, String icon, Promise promise) {
        // Both nickname and avatar URL are required; an empty one rejects before any TIM call.
        if (TextUtils.isEmpty(name)) {
            promise.reject("-1", "昵称为空");
            return;
        }
        if (TextUtils.isEmpty(icon)) {
            promise.reject("-2", "头像地址为空");
            return;
        }
        HashMap<String, Object> profilemap = new HashMap<>();
        TIMFriendshipManager manager = TIMFriendshipManager.getInstance();
        // When a cached self profile exists, only fields that differ go into the update. For
        // example, the same nickname with a new avatar sends only the image key.
        TIMUserProfile profile = manager.querySelfProfile();
        if (profile != null) {
            if (!profile.getNickName().equals(name))
                profilemap.put("Tag_Profile_IM_Nick", name);
            if (!profile.getFaceUrl().equals(icon))
                profilemap.put("Tag_Profile_IM_Image", icon);
            // Nothing changed, so the promise resolves without calling modifySelfProfile.
            if (profilemap.size() == 0) {
                promise.resolve("success");
                return;
            }
        } else {
            // With no cached profile, both fields are written unconditionally.
            profilemap.put("Tag_Profile_IM_Nick", name);
            profilemap.put("Tag_Profile_IM_Image", icon);
        }
        manager.modifySelfProfile(profilemap, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                promise.reject("-2", "On Tim set face exception: code --- " + code + " msg --- " + desc);
            }

            @Override
            public void onSuccess() {
                promise.resolve("success");
            }
        });
    }

    @ReactMethod
    public void getUserInfo(String userIds, Promise p) {
        // userIds is a JSON array string such as ["1","2"], and parsing yields the id list passed
        // to TIM.
        List<String> list = GsonUtil.getInstance().toObj(userIds, new TypeToken<List<String>>() {
        }.getType());
        // Rejects when parsing returns null or the raw string is empty.
        if (list == null || userIds.isEmpty()) {
            p.reject("-1", "user id list is empty");
            return;
        }
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                handleTimError("getUserInfo", code, desc);
                p.reject("-2", desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> userProfileList) {
                // Each TIM profile becomes a ReactTimUserInfo, and the list is returned to
                // JavaScript as one JSON string.
                List<ReactTimUserInfo> userInfos = new ArrayList<>();
                for (TIMUserProfile timUserProfile : userProfileList) {
                    userInfos.add(new ReactTimUserInfo(timUserProfile));
                }
                p.resolve(GsonUtil.getInstance().toJson(userInfos));
            }
        });
    }

    @ReactMethod
    public void getGroupList(Promise p) {
        mController.getGroupList(new Callback<GroupList>() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "On get group list exception: " + error);
                // An UnLogin error from Vas also tells JavaScript the session is gone, through the
                // force-offline event, before rejecting.
                if (error.contains("UnLogin")) sendEvent(ON_FORCE_OFFLINE, null);
                p.reject("-1", "On get group list exception: " + error);
            }

            @Override
            public void onSuccess(GroupList groupList) {
                // Vas group ids are turned into strings for the TIM lookup, which takes string
                // ids; null entries are skipped.
                List<String> groupIds = new ArrayList<>();
                for (GroupBean groupBean : groupList.getContent()) {
                    if (groupBean == null) continue;
                    groupIds.add(groupBean.getGroupid() + "");
                }
                Log.d(TAG, "On get Vas group list success !" + groupIds.toString());
                // With no Vas groups, the TIM lookup is skipped and the promise resolves null.
                if (groupIds.size() == 0) {
                    p.resolve(null);
                    return;
                }
                TIMGroupManager.getInstance().getGroupInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                    @Override
                    public void onError(int code, String desc) {
                        handleTimError("On Tim get group list exception", code, desc);
                        p.reject("-2", "On Tim get group list exception: code --- " + code + " msg --- " + desc);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                        if (timGroupDetailInfoResults == null) {
                            p.resolve(null);
                            return;
                        }
                        // Groups whose owner is empty are removed in place through the iterator,
                        // so only groups with an owner reach JavaScript.
                        for (Iterator<TIMGroupDetailInfoResult> iterator = timGroupDetailInfoResults.iterator(); iterator.hasNext(); ) {
                            TIMGroupDetailInfoResult timGroupDetailInfoResult = iterator.next();
                            String owner = timGroupDetailInfoResult.getGroupOwner();
                            if (TextUtils.isEmpty(owner)) {
                                iterator.remove();
                            }
                        }
                        // The filtered TIM detail results are serialized with Gson and resolved as
                        // one JSON string.
                        String allGroup = GsonUtil.getInstance().toJson(timGroupDetailInfoResults);
                        Log.d(TAG, "On Tim get group list success !");
                        p.resolve(allGroup);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void createGroup(String groupParam, Promise p) {
        if (TextUtils.isEmpty(groupParam)) {
            p.reject("-1", "聊天室创建参数为空");
            return;
        }
        Log.d(TAG, "createGroup: " + groupParam);
        // groupParam is JSON mapped by Gson directly onto CreateGroupParam, so its field names
        // must match that class.
        TIMGroupManager.CreateGroupParam param = GsonUtil.getInstance().toObj(groupParam, TIMGroupManager.CreateGroupParam.class);
        if (param == null) {
            p.reject("-2", "聊天室创建参数不正确");
            return;
        }
        // The Vas group is created first; the TIM group is created only after it succeeds.
        mController.createGroup(new Callback<String>() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "On Vas create group exception: " + error);
                // The Vas group is dissolved on failure before rejecting. dissolveGroup gets no
                // callback, so its outcome is not reported.
                mController.dissolveGroup(null);
                p.reject("-3", "On Vas create group exception: " + error);
            }

            @Override
            public void onSuccess(final String vasGroupId) {
                Log.d(TAG, "On Vas create group success");
                TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        // 错误码 10025 视为创建成功
                        if (code == 10025) {
                            // This calls the TIM callback's own onSuccess, so the promise resolves
                            // with the Vas group id instead of an id returned by TIM.
                            onSuccess(vasGroupId);
                            return;
                        }
                        // Any other TIM failure dissolves the Vas group created above, so neither
                        // back end keeps a half-made group.
                        mController.dissolveGroup(null);
                        handleTimError("On Tim create group exception", code, desc);
                        p.reject("-4", "On Tim create group exception: code --- " + code + " msg --- " + desc);
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        Log.d(TAG, "On Tim create group success: " + groupId);
                        // TIM messages start reaching JavaScript once the group exists; the
                        // listener stays until logout or dissolveGroup.
                        TIMManager.getInstance().addMessageListener(ImModule.this);
                        p.resolve(groupId);
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getGroupMembers(String groupId, Promise p) {
        // TIM's numeric error code becomes the rejection code as a string, so 10010 becomes
        // "10010".
        TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                handleTimError("getGroupMembers", code, desc);
                p.reject(code + "", desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> list) {
                // Only each member's user id is kept, and the ids are returned as a native array.
                List<Object> friendIds = new ArrayList<>();
                for (TIMGroupMemberInfo timGroupMemberInfo : list) {
                    friendIds.add(timGroupMemberInfo.getUser());
                }
                p.resolve(Arguments.makeNativeArray(friendIds));
            }
        });
    }

    @ReactMethod
    public void dissolveGroup(final String groupId, final Promise p) {
        // The local conversation and its messages are deleted before the TIM call, so they are
        // gone whether or not the dissolve succeeds.
        TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                handleTimError("On Tim dissolve group exception", code, desc);
                p.reject("-2", "On Tim dissolve group exception: code --- " + code + " msg --- " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "On Tim dissolve group success: " + groupId);
                // Stops message delivery and clears the paging anchor; the Vas side is not touched
                // here.
                TIMManager.getInstance().removeMessageListener(ImModule.this);
                p.resolve("解散聊天室成功");
                oldestMessage = null;
            }
        });
    }

    @ReactMethod
    public void joinGroup(final String groupId, final Promise p) {
        if (TextUtils.isEmpty(groupId)) {
            p.reject("-1", "Group id is empty !");
            return;
        }
        // Integer.decode parses the id for Vas, so "0x10" and "16" both give 16 and a leading zero
        // reads as octal. The original string is still what TIM receives.
        mController.joinGroup(Integer.decode(groupId), new Callback<GroupJoin>() {
            @Override
            public void onError(String error) {
                Log.e(TAG, "On Vas join group exception: " + error);
                p.reject("-2", "On Vas join group exception: " + error);
            }

            @Override
            public void onSuccess(GroupJoin groupJoin) {
                // The TIM join runs only after the Vas join succeeds, with an empty string as the
                // application reason.
                TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        // Code 10013 follows the success path, so the listener is still added and
                        // the promise resolves.
                        if (code == 10013) {
                            onSuccess();
                            return;
                        }
                        handleTimError("On Tim join group exception", code, desc);
                        p.reject("-3", "On Tim join group exception: code --- " + code + " msg --- " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "On Tim join group success: " + groupId);
                        // Starts delivery of TIM messages to JavaScript for the joined group.
                        TIMManager.getInstance().addMessageListener(ImModule.this);
                        p.resolve("加入成功");
                    }
                });
            }
        });
    }

    @ReactMethod
    public void exitGroup(final String groupId, final Promise p) {
        if (TextUtils.isEmpty(groupId)) {
            p.reject("-1", "group id is empty");
            return;
        }
        // Here TIM quit runs first, unlike create and join where Vas leads. The Vas group is left
        // only once TIM reports success.
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Code 10010 is handled as a successful quit, so the Vas exit, local cleanup and
                // resolve still happen.
                if (code == 10010) {
                    onSuccess();
                    return;
                }
                handleTimError("On exit group exception", code, desc);
                p.reject("-2", "On exit group exception: code --- " + code + " msg --- " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "On exit group success: " + groupId);
                // Leaves the Vas group, deletes the group's local conversation and resets the
                // paging anchor. The TIM message listener stays registered.
                mController.exitGroup();
                TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group, groupId);
                oldestMessage = null;
                p.resolve("已退出群");
            }
        });
    }

    @ReactMethod
    public void getHistoryMessage(String id, String type, final int lastCount, final Promise p) {
        if (TextUtils.isEmpty(id)) {
            p.reject("-1", "Conversation id is empty !");
            return;
        }
        final TIMConversationType conversationType;
        try {
            // type must be a TIMConversationType constant name such as "Group"; any other text
            // throws here, and the exception becomes the rejection.
            conversationType = TIMConversationType.valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
            p.reject(e);
            return;
        }
        final TIMConversation con = TIMManager.getInstance().getConversation(conversationType, id);
        // Paging continues from oldestMessage only in the conversation it came from; another
        // conversation starts from its newest message.
        final String conversation = type + "/" + id;
        // The type is part of the key. A call for Group/123 after paging Group/123 keeps the
        // anchor, while C2C/123 clears it.
        if (!conversation.equals(oldestConversation)) oldestMessage = null;
        con.getMessage(lastCount, oldestMessage, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                handleTimError("get history message", code, desc);
                p.reject("-2", desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                List<ReactTimMessage> chatMessages = new ArrayList<>();
                for (TIMMessage timMessage : list) {
                    chatMessages.add(new ReactTimMessage(timMessage));
                }
                // The page is resolved before any bookkeeping. An empty page resolves "[]" and
                // leaves both anchor and key unchanged.
                p.resolve(GsonUtil.getInstance().toJson(chatMessages));
                if (list.isEmpty()) return;
                // setReadMessage receives the previous anchor, which is still null on a first
                // page, because the anchor moves only afterwards. Its result is only logged.
                con.setReadMessage(oldestMessage, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        Log.e(TAG, "Set message read exception code -- " + code + " msg -- " + desc);
                    }

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "Set message read success");
                    }
                });
                // The first element of the returned page becomes the next anchor, and its
                // conversation key is stored with it.
                oldestMessage = list.get(0);
                oldestConversation = conversation;
            }
        });
    }

    @ReactMethod
    public void sendMessage(String conversationType, String chatId, String message, Promise p) {
        // All elements go into one TIMMessage. message is a JSON array of element maps, each with
        // a "type" naming a TIMElemType constant.
        final TIMMessage timMessage = new TIMMessage();
        TIMConversationType conType;
        try {
            conType = TIMConversationType.valueOf(conversationType);
            List<Map<String, Object>> maps = GsonUtil.getInstance().toObj(message, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
            if (maps != null) {
                for (final Map<String, Object> map : maps) {
                    TIMElem timElem = null;
                    // Only Text and Image elements are built; any other type leaves timElem null
                    // and rejects with "-1". A missing or unknown type name throws and is caught
                    // below.
                    switch (TIMElemType.valueOf((String) map.get("type"))) {
                        case Text:
                            timElem = GsonUtil.getInstance().toObj(map, TIMTextElem.class);
                            break;
                        case Image:
                            map.put("path", ((String) map.get("path")).replace("file://", ""));
                            timElem = GsonUtil.getInstance().toObj(map, TIMImageElem.class);
                            break;
                    }
                    if (timElem == null) {
                        p.reject("-1", "timElem exception ! --- ");
                        return;
                    }
                    // A nonzero result from addElement aborts the whole send, and elements already
                    // added are discarded with the message.
                    if (timMessage.addElement(timElem) != 0) {
                        p.reject("-1", "Tim message structure exception !");
                        return;
                    }
                }
            } else {
                // JSON that parses to null rejects with "-2".
                p.reject("-2", "timElem exception !");
                return;
            }
        } catch (Exception e) {
            p.reject(e);
            return;
        }
        // Sent only after every element was added. The message TIM returns is converted and
        // resolved as JSON.
        TIMManager.getInstance().getConversation(conType, chatId).sendMessage(timMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                handleTimError("send message", code, desc);
                p.reject("-3", desc);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                p.resolve(GsonUtil.getInstance().toJson(new ReactTimMessage(timMessage)));
            }
        });
    }

    @ReactMethod
    public void startAudioRecord() {
        // Recording is handled entirely by the controller; these methods return nothing to
        // JavaScript.
        mController.startAudioRecord();
    }

    @ReactMethod
    public void stopAudioRecord() {
        mController.stopAudioRecord();
    }

    private void onTimReceived(TIMMessage message) {
        // 忽略本人给自己发消息的产生的回调
        if (message.isSelf()) return;
        // The message is wrapped with its conversation, turned into a map through Gson and emitted
        // as a native map, so JavaScript gets an object instead of a JSON string.
        ReactTimMessage msg = new ReactTimMessage(message);
        msg.setConversation(new ReactTimConversation(message.getConversation()));
        sendEvent(EVENT_RECEIVED_MESSAGE, Arguments.makeNativeMap(GsonUtil.getInstance().toMap(msg)));
    }

    private void sendEvent(String eventName, @Nullable WritableMap map) {
        Log.d(TAG, "sendEvent: " + eventName);
        // Empty event names are ignored. A null map is allowed and emits the event with no
        // payload.
        if (TextUtils.isEmpty(eventName)) return;
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, map);
    }

    private void handleTimError(String errorTip, int code, String msg) {
        Log.e(TAG, errorTip + ": code -- " + code + " msg -- " + msg);
        // Beyond logging, code 6014 raises the force-offline event and 10010 makes the Vas
        // controller leave its group; other codes are only logged.
        switch (code) {
            case 6014:
                sendEvent(ON_FORCE_OFFLINE, null);
                break;
            case 10010:
                mController.exitGroup();
                break;
        }
    }

    /**
     * 仅在主进程中初始化腾讯云通讯
     *
     * @return 初始化是否成功
     */
    private boolean initTim() {
        Context context = getReactApplicationContext().getApplicationContext();
        // In any other process nothing is initialized and false is returned, which makes login
        // reject.
        if (SessionWrapper.isMainProcess(context)) {
            // SDK logs are printed at level 3 and written under the external cache directory's
            // /Tim/Log/ folder.
            TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID)
                    .enableLogPrint(true)
                    .setLogLevel(3)
                    .setLogPath(FileUtil.getExternalCacheDir("/Tim/Log/").getAbsolutePath());
            return TIMManager.getInstance().init(context, config);
        }
        return false;
    }

    @Nonnull
    @Override
    public String getName() {
        // Must match the name in @ReactModule, since JavaScript finds the module under it.
        return NAME;
    }
}
