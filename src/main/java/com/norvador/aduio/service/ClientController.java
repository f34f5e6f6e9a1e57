/*
 * Calls return at once and never block the caller. Because one looper serves every message, each
 * operation runs on that thread in the order it was called. Builder writes the debug flag, server
 * address and port into static globals. build then starts a fresh HandlerThread, which stays alive
 * until the QUIT queued by onDestroy is handled.
 */
package com.norvador.aduio.service;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.bravimex.client.Config;
import com.google.gson.Gson;
import com.norvador.aduio.service.core.bean.AbsData;
import com.norvador.aduio.service.core.bean.Login;
import com.norvador.aduio.service.core.connect.Callback;
import com.norvador.aduio.service.core.connect.ClientAction;
import com.norvador.aduio.service.core.connect.ClientHandler;
import com.norvador.aduio.service.core.connect.ConnectionListener;
import com.norvador.aduio.service.core.connect.MessageListener;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupList;
import com.taltabex.util.MLog;

/**
 * The voice-guide client's front: each call is a ClientAction code sent to ClientHandler, which
 * runs on its own looper thread and answers through the callback given (msg.obj).
 */
public class ClientController {
    private final HandlerThread thread;
    private final ClientHandler handler;

    /**
     * The thread is started before getLooper is called, because getLooper returns null for a
     * thread that is not yet alive.
     */
    private ClientController(Gson gson) {
        thread = new HandlerThread("ClientHandler");
        thread.start();
        handler = new ClientHandler(thread.getLooper(), gson);
    }

    public void setMessageListener(MessageListener listener) {
        handler.setMessageListener(listener);
    }

    public void setConnectionListener(ConnectionListener listener) {
        handler.setConnectionListener(listener);
    }

    /**
     * obtainMessage takes a Message from the pool and sets what to the action and obj to the
     * payload.
     */
    private void send(int action, Object obj) {
        handler.sendMessage(handler.obtainMessage(action, obj));
    }

    public void login(Login login, Callback<Void> callback) {
        // msg.obj carries the Login object itself, so the callback travels inside it.
        login.setCallback(callback);
        send(ClientAction.LOGIN, login);
    }

    public void logout(Callback<Void> callback) {
        send(ClientAction.LOG_OUT, callback);
    }

    public void getGroupList(Callback<GroupList> callback) {
        send(ClientAction.GROUP_LIST, callback);
    }

    public void createGroup(Callback<String> callback) {
        send(ClientAction.GROUP_CREATE, callback);
    }

    public void dissolveGroup(Callback callback) {
        send(ClientAction.GROUP_DISSOLVE, callback);
    }

    public void joinGroup(int groupId, Callback<GroupJoin> callback) {
        // obj already holds the callback, so the group id goes in arg1.
        Message msg = handler.obtainMessage(ClientAction.GROUP_JOIN, callback);
        msg.arg1 = groupId;
        handler.sendMessage(msg);
    }

    public void exitGroup() {
        // exitGroup and the audio calls pass no callback, so they report no result.
        send(ClientAction.GROUP_EXIT, null);
    }

    public void startAudioRecord() {
        send(ClientAction.AUDIO_RECORD_START, null);
    }

    public void stopAudioRecord() {
        send(ClientAction.AUDIO_RECORD_STOP, null);
    }

    /**
     * Sends text, image or command data to the group.
     */
    public void sendData(AbsData data) {
        send(ClientAction.DATA_SEND, data);
    }

    /**
     * Stops reconnecting and ends the handler's thread.
     */
    public void onDestroy() {
        // Queue order guarantees RECONNECT_DISSOLVE is handled before QUIT ends the looper.
        send(ClientAction.RECONNECT_DISSOLVE, null);
        send(ClientAction.QUIT, null);
    }

    public static class Builder {
        /**
         * Used when setGson is never called.
         */
        private Gson gson = new Gson();

        public Builder debugEnable(boolean debug) {
            // MLog.DEBUG is a static flag, so it affects every MLog user in the process, not only
            // this controller.
            MLog.DEBUG = debug;
            return this;
        }

        /** The guide server's address (Config.IP). */
        public Builder setServerIp(String ip) {
            // Config.IP is a process-wide static, so it must be set before a connection reads it,
            // and it applies to every controller.
            Config.IP = ip;
            return this;
        }

        /** The guide server's HTTP port (Config.HttpPort). */
        public Builder setServerPort(int port) {
            Config.HttpPort = port;
            return this;
        }

        public Builder setGson(Gson gson) {
            this.gson = gson;
            return this;
        }

        public ClientController build(Context context) {
            // Each call starts its own HandlerThread.
            return new ClientController(gson);
        }
    }
}
