/*
 * Runs a client session with an audio guide server on one looper thread: login with a UDP
 * handshake and heartbeat, group create, join, list and leave, text, image and command data, and a
 * live audio stream that carries redundant copies of earlier frames. UI requests arrive as
 * Messages whose what is a ClientAction code, with an optional Callback in obj. Server replies
 * reach onIMMessage, which maps each reply bean to a ControllerMsg code and posts it back to this
 * same looper, so every state change happens on one thread. handleMessage first handles timer and
 * connection codes in any state. It then dispatches by currentState to handlers that set the
 * shared success flag. Pending callbacks wait in callbackMap under their request code until the
 * matching reply resolves them, and results are delivered on the main thread.
 */
package com.norvador.aduio.service.core.connect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bravimex.client.ClientBase;
import com.bravimex.client.ClientGuide;
import com.bravimex.client.ClientTourist;
import com.bravimex.client.Config;
import com.google.gson.Gson;
import com.taltabex.bean.AudioData;
import com.taltabex.bean.AvoidMisconnAck;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupBean;
import com.taltabex.bean.GroupCreateAndJoin;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupDismiss;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupLeave;
import com.taltabex.bean.GroupList;
import com.taltabex.bean.Logout;
import com.taltabex.bean.Ping;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.UDPLogin;
import com.taltabex.beanparser.BeanParserUtil;
import com.taltabex.beanparser.PacketParser;
import com.taltabex.protocol.ReceiveObserver;
import com.taltabex.util.MLog;
import com.norvador.aduio.service.core.audio.AudioStreamOp;
import com.norvador.aduio.service.core.bean.AbsData;
import com.norvador.aduio.service.core.bean.ImageData;
import com.norvador.aduio.service.core.bean.Login;
import com.norvador.aduio.service.uitls.DataTypeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handler to handle all messages between the UI thread and self.
 */
public final class ClientHandler extends Handler implements ReceiveObserver, AudioStreamOp.MicDataObserver {
    private static final String TAG = "ClientHandler";
    /**
     * Gates the MLog output in the stale-audio dropping logic of onReceivedRemoteMic.
     */
    private static boolean DEBUG_MODE = MLog.DEBUG;

    /**
     * Used only to serialize ImageInfo in sendData. Text messages go through BeanParserUtil
     * instead.
     */
    private final Gson mGson;
    /**
     * 用来解决UI线程和SocketHandler的消息发送的上下文不一致的问题
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds one pending callback per request code. A second request with the same code replaces
     * the earlier callback before it is answered. Reply handlers remove the entry so that each
     * callback fires at most once. The map is cleared on QUIT and handed out directly by
     * getCallbackMap.
     */
    private final Map<Integer, com.norvador.aduio.service.core.connect.Callback> callbackMap = new ConcurrentHashMap<>();

    /**
     * Rebuilt on every clientLogin, as a ClientGuide for NARRATOR or a ClientTourist for TST. The
     * casts in createGroup, dissolveGroup, joinGroup and getGroupList depend on the type checks
     * there matching the type this field was built with.
     */
    private ClientBase client;
    /**
     * 消息是否处理成功
     */
    private boolean success = false;

    /**
     * Starts as UnLogin. onConnected moves it to Login, and LOGOUT_REC or RECONNECT_DISSOLVE move
     * it back. Group, data and audio codes are handled only in Login; in any other state they fall
     * to the failure path.
     */
    private ClientState currentState = ClientState.UnLogin;
    /**
     * Kept after login so that RECONNECT can log in again with the same request. It is cleared on
     * LOGOUT_REC.
     */
    private Login login;
    private MessageListener messageListener;
    private ConnectionListener connectionListener;
    /**
     * True from the first scheduled RECONNECT until a LOGIN_ACK with status 100, a failed rejoin,
     * or RECONNECT_DISSOLVE. While it is set, login and join errors are not reported to the UI
     * callback.
     */
    private boolean isReconnecting = false;
    /**解说员Id**/
    private int groupId = -1;
    /**
     * Parallel lists filled by groupListCallback, where index i in each list describes the same
     * group. joinGroupCallback reads them to pick latestNarratorName.
     */
    private ArrayList<String> narratorNames = new ArrayList<>();
    private ArrayList<Integer> narratorIds = new ArrayList<>();
    /**
     * Read only by the log line in groupDetailCallback.
     */
    private String latestNarratorName = "";

    private static final long HEART_BEAT_DURATION_MILLI = 30000L; // 30 * 1000L
    /**单位:毫秒*/
    private static final long RECONNECT_DURATION_MILLI = 1000L;
    /**如果发送UDPLogin消息未收到答复时，每多久重发一次**/
    private static final long UDP_LOGIN_DURATION_MILLI = 1500L;
    /**发送UDPLogin消息后，多久未收到答复，则停止客户端**/
    private static final long DURATION_UDP_DISCONNECTION = 5000L;

    /**
     * Remembers that the mic was on, so that a GROUP_CREATE_ACK arriving later, for example after
     * a reconnect recreates the group, starts recording again.
     */
    private boolean micStateOpen = false;
    /**
     * Arrival time of the previous remote packet, used only for the diff_time log. The -1 start
     * makes the first logged interval meaningless.
     */
    private long lastAudioRemoteTime = -1;
    /**
     * Last sequence handed to the speaker. For example, after playing sequence 10, a packet with
     * sequence 11 plays directly, while sequence 13 first replays 11 and 12 from its redundant
     * frames.
     */
    private int lastAudioSeq = -1;
    /**
     * Set once a packet is older than UpperStreamDelay. While it is set, up to 50 following
     * mid-range packets are also dropped, so playback catches up rather than stays behind.
     */
    private boolean startToDropStreamPacket = false;
    /**
     * num1 to num5 count sequence gaps of exactly 1 to 5, and num6 counts all other gaps. The
     * counters feed the gap-ratio log line only.
     */
    private int num1 = 0;
    private int num2 = 0;
    private int num3 = 0;
    private int num4 = 0;
    private int num5 = 0;
    private int num6 = 0;
    /**
     * Number of earlier frames packed into each outgoing audio packet and unpacked from each
     * incoming one.
     */
    private final int DEPTH = 3;
    /**
     * Sender history. Slot 0 holds the previously sent frame and slot DEPTH-1 the oldest.
     */
    private byte[][] sentFrames;
    /**
     * Receiver buffers of 1000 bytes each, allocated on the first remote packet. Slot k holds the
     * frame from sequence - (k+1) of the packet being handled.
     */
    private byte[][] redundantFrames;
    private int[] redundantFrameLengths;

    /**
     * Thresholds in milliseconds on the age of a remote audio packet: below LowerStreamDelay it
     * plays, and above UpperStreamDelay it is dropped.
     */
    private static final int LowerStreamDelay = 100;
    private static final int UpperStreamDelay = 3000;

    /**
     * Counts mid-range packets dropped since the last packet that exceeded UpperStreamDelay.
     */
    private int numPacketsInMidStage = 0;

    /**
     * The looper decides which thread runs handleMessage, and so every state change and every
     * clientLogin call triggered by a message.
     */
    public ClientHandler(Looper looper, Gson gson) {
        super(looper);
        mGson = gson;
    }

    @Override
    public void handleMessage(Message msg) {
        // Reset for each message. Only a handler that recognizes the code sets it, so a code no
        // branch knows ends in the failure path below.
        success = false;
        final int msgType = msg.what;

        // forward just in case
        if (msg.obj instanceof com.norvador.aduio.service.core.connect.Callback) {
            // Stored under the request code. The reply handler later removes the same key, for
            // example GROUP_CREATE resolved on GROUP_CREATE_ACK. Messages whose obj is data, such
            // as Login or AbsData, store nothing here.
            callbackMap.put(msgType, ((com.norvador.aduio.service.core.connect.Callback) msg.obj));
        }

        // Each UDPLogin ack pushes the stop deadline 5000 ms into the future. With acks at t=0 and
        // t=3000, the client stops at t=8000 unless another ack arrives first.
        if(msgType == ControllerMsg.UDP_LOGIN_ACK) {
            // UDPLogin ack received: restart the disconnection timer
            removeMessages(ControllerMsg.ON_UDP_DISCONNECTED);
            sendEmptyMessageDelayed(ControllerMsg.ON_UDP_DISCONNECTED,
                    DURATION_UDP_DISCONNECTION);
            success = true;
        }
        else if(msgType == ControllerMsg.ON_UDP_DISCONNECTED) {
            // no UDPLogin ack in time: stop the client
            if (client != null) {
                client.stop();
            }
            success = true;
        }
        else if (msgType == ControllerMsg.ON_SOCKET_DISCONNECTED) {
            // reconnect automatically since socket's state changes to disconnected
            if (currentState == ClientState.Login && !isReconnecting) {
                isReconnecting = true;
                sendEmptyMessageDelayed(ControllerMsg.RECONNECT, RECONNECT_DURATION_MILLI);
            } else {
                Log.e(TAG, "ON_SOCKET_DISCONNECTED");
                onConnectionChange(false, "disconnected");

                doOnSocketDisconnected();
            }
            success = true;
        } else if (msgType == ControllerMsg.RECONNECT) {
            // try to reconnect
            Log.e(TAG, "try reconnect");
            onConnectionChange(false, "try reconnect");

            // Retries every RECONNECT_DURATION_MILLI until clientLogin succeeds. After success the
            // previous group is rejoined (tourist) or recreated (narrator), if one was set; the
            // server's login result (LOGIN_ACK) then decides, in loginCallback, whether it is connected.
            if (!clientLogin(login)) {
                // A failed attempt schedules the next one 1000 ms later. A successful one leaves
                // clearing isReconnecting to the later LOGIN_ACK or join reply.
                sendEmptyMessageDelayed(ControllerMsg.RECONNECT, RECONNECT_DURATION_MILLI);
            } else {
                // A groupId of -1 means no group was held, so nothing is rejoined or recreated.
                if (groupId != -1) {
                    if (login.getClientType() == ClientType.TST)
                        joinGroup(groupId);
                    else
                        createGroup();
                }
            }
            success = true;
        }else if(msgType == ClientAction.RECONNECT_DISSOLVE) {
            // stop reconnecting and resending UDPLogin
            removeMessages(ControllerMsg.RECONNECT);
            removeMessages(ControllerMsg.UDP_LOGIN_SEND);
            isReconnecting = false;
            // With the state back at UnLogin, a late LOGIN_ACK goes through handleStateUnLogin and
            // counts as a fresh first login.
            currentState = ClientState.UnLogin;
            success = true;
        } else if (msgType == ControllerMsg.PING_SEND) {
            // Each PING_SEND schedules the next one 30 s later. The chain is cut only by the
            // removeMessages calls in clientLogin, which start a new chain, and in
            // doOnSocketDisconnected.
            doPing_Req();
            sendEmptyMessageDelayed(ControllerMsg.PING_SEND, HEART_BEAT_DURATION_MILLI);
            // do not post the callback since no callback is needed
            success = true;
        } else if(msgType == ControllerMsg.UDP_LOGIN_SEND) {
            // Returning here skips the failure step at the end of handleMessage, so the resend
            // chain simply ends with no callback.
            if(client == null)
                return;

            // Repeats every 1500 ms. The ack branch above restarts only the stop timer, and this
            // chain is cut only by clientLogin restarting it or by RECONNECT_DISSOLVE.
            client.sendUDPLogin();
            // DURATION: it is necessary to receive "UDPLogin ack" within 1-2 * RTT even though a failed packet transmission may happen as a handshake message to set up a connection
            sendEmptyMessageDelayed(ControllerMsg.UDP_LOGIN_SEND, UDP_LOGIN_DURATION_MILLI);
            success = true;
        }
        else if (msgType == ClientAction.QUIT) {
            // quit the looper
            callbackMap.clear();
            // Quitting the looper discards any messages still queued, including pending timers.
            getLooper().quit();
            success = true;
        } else {
            // In Login all four handlers see the message and each ignores codes it does not own.
            // The codes they handle do not overlap, so at most one of them sets success.
            switch (currentState) {
                case UnLogin:
                    handleStateUnLogin(msg);
                    break;

                case Login:
                    handleStateAfterLogin(msg);
                    handleGroupAction(msg);
                    handleDataAction(msg);
                    handleAudioAction(msg);
                    break;
            }
        }

        // The failure path removes the callback stored under the same code and reports the current
        // state to it.
        if (!success) {
            promptWrong(msgType);
            doCallback(
                    callbackMap.remove(msgType),
                    callback -> callback.onError("处理失败：current state -- "
                            + currentState.toString()));
        }
    }

    /**
     * Builds a Message and posts it to this handler, so the reply is handled on the looper thread
     * rather than in the caller. Replies received after client is null are dropped.
     */
    @Override
    public void onIMMessage(Object message) {
        if(client == null) {
            return;
        }

        Message msg = obtainMessage();
        msg.obj = message;

        // A null message is the signal that the socket lost its connection.
        if (message == null) {
            Log.i(TAG, "onIMMessage gets null");
            // socket has lost connection to the server.
            msg.what = ControllerMsg.ON_SOCKET_DISCONNECTED;
        } else if (message instanceof TcpLoginInfo) {
            msg.what = ControllerMsg.LOGIN_ACK;
        } else if (message instanceof GroupCreateAndJoin) {
            msg.what = ControllerMsg.GROUP_CREATE_ACK;
        } else if (message instanceof Data) {
            msg.what = ClientAction.DATA_RECEIVED;
        } else if (message instanceof GroupJoin) {
            msg.what = ControllerMsg.GROUP_JOIN_ACK;
        } else if (message instanceof GroupList) {
            msg.what = ControllerMsg.GROUP_LIST_ACK;
        } else if (message instanceof GroupLeave) {
            msg.what = ControllerMsg.GROUP_EXIT_ACK;
        } else if (message instanceof PacketParser) {
            msg.what = ControllerMsg.REMOTE_AUDIO_REC;
        } else if (message instanceof GroupDismiss) {
            msg.what = ControllerMsg.GROUP_DISSOLUTION_RCV;
        } else if (message instanceof GroupDetail) {
            msg.what = ControllerMsg.GROUP_DETAIL_ACK;
        } else if (message instanceof Logout) {
            msg.what = ControllerMsg.LOGOUT_REC;
        } else if(message instanceof UDPLogin) {
            msg.what = ControllerMsg.UDP_LOGIN_ACK;
        } else if(message instanceof Ping) {
            // Heartbeat replies are logged and dropped without reaching handleMessage.
            Log.d(TAG, "onIMMessage: ----- 心跳 -----");
            return;
        } else {
            Log.e(
                    TAG,
                    "[ServiceHandler.onIMMessage] wrong message type from socket: "
                            + message.getClass().getName());
            return;
        }
        Log.e(
                TAG,
                "onIMMessage: " + (message == null ? "disconnect" : message.getClass()));
        Log.i(TAG, "onIMMessage() code: " + msg.what + " msg = " + new ControllerMsg().getMsgName(msg.what));

        sendMessage(msg);
    }

    // 等待登录
    private void handleStateUnLogin(Message msg) {
        // A LOGIN_ACK here is the answer to a first login. A LOGIN request stores the Login so
        // that reconnects can reuse it.
        switch (msg.what) {
            // 登录结果
            case ControllerMsg.LOGIN_ACK: {
                if (msg.obj instanceof TcpLoginInfo) {
                    loginCallback(((TcpLoginInfo) msg.obj));
                }
                success = true;
                break;
            }
            // 登录请求
            case ClientAction.LOGIN: {
                if (msg.obj instanceof Login) {
                    login = ((Login) msg.obj);
                    // True means only that the requests were sent. Whether the server accepts is
                    // decided later, when LOGIN_ACK reaches loginCallback. On false, Login's own
                    // callback gets the error, and the generic failure step finds an entry only if
                    // one was stored under LOGIN.
                    success = clientLogin(login);

                    if (!success) {
                        if (login != null) {
                            doCallback(login.getCallback(), callback -> callback.onError("登录失败！"));
                        }
                    }
                }
                break;
            }
        }
    }

    // 登录成功后
    private void handleStateAfterLogin(Message msg) {
        // A LOGIN_ACK in this state answers a reconnect login.
        switch (msg.what) {
            // login result of a reconnect
            case ControllerMsg.LOGIN_ACK: {
                if (msg.obj instanceof TcpLoginInfo) {
                    loginCallback(((TcpLoginInfo) msg.obj));
                }
                success = true;
                break;
            }
            // logout request
            case ClientAction.LOG_OUT: {
                // The state stays Login and the LOG_OUT callback stays pending until the server's
                // LOGOUT_REC arrives.
                doLogout();
                success = true;
                break;
            }
            // logout result
            case ControllerMsg.LOGOUT_REC: {
                // The logout result answers the request that was stored under LOG_OUT.
                client.stop();
                doCallback(callbackMap.remove(ClientAction.LOG_OUT), callback -> callback.onSuccess(null));
                // From here on, group, data and audio codes fail until a new login succeeds.
                currentState = ClientState.UnLogin;
                login = null;
                success = true;
                break;
            }
        }
    }

    /**
     * 处理解说组
     */
    private void handleGroupAction(Message msg) {
        switch (msg.what) {
            // group created and joined
            case ControllerMsg.GROUP_CREATE_ACK: {
                // The narrator now owns a group. Member-count polling starts 1 s later and then
                // repeats every 3 s.
                groupId = ((GroupCreateAndJoin) msg.obj).getGroupid();
                sendEmptyMessageDelayed(ControllerMsg.GROUP_DETAIL, 1000L);
                if (micStateOpen) {
                    startMicRecordService();
                }
                success = true;
                // The callback receives the group id as a string, for example "42".
                doCallback(callbackMap.remove(ClientAction.GROUP_CREATE), callback -> callback.onSuccess(groupId + ""));
                break;
            }

            // create group request
            case ClientAction.GROUP_CREATE: {
                // The result comes back asynchronously as GROUP_CREATE_ACK.
                success = createGroup();
                break;
            }

            case ControllerMsg.GROUP_DETAIL: {
                // query how many persons have joined the guide group
                getGroupDetail();
                success = true;
                break;
            }

            // group detail result
            case ControllerMsg.GROUP_DETAIL_ACK: {
                if (msg.obj instanceof GroupDetail) {
                    groupDetailCallback((GroupDetail) msg.obj);
                    success = true;
                }
                break;
            }

            // join group request
            case ClientAction.GROUP_JOIN: {
                // arg1 carries the id of the group to join.
                success = joinGroup(msg.arg1);
                break;
            }

            // join group result
            case ControllerMsg.GROUP_JOIN_ACK: {
                GroupJoin groupJoin = (GroupJoin) msg.obj;
                // groupId is taken from the ack before its status is checked, so it changes even
                // when the join fails.
                groupId = groupJoin.getGroupid();
                boolean isJoinGroupSuccess = joinGroupCallback(groupJoin);
                if (isJoinGroupSuccess) {
                    startSpeakerService();
                }
                success = isJoinGroupSuccess;
                break;
            }

            // group list request
            case ClientAction.GROUP_LIST: {
                success = getGroupList();
                break;
            }

            // group list result
            case ControllerMsg.GROUP_LIST_ACK: {
                groupListCallback(((GroupList) msg.obj));
                success = true;
                break;
            }

            case ClientAction.GROUP_DISSOLVE: { // 解说员解散解说组
                // Dismissing also sends a leave. onExitGroup then resolves the GROUP_DISSOLVE
                // callback with success.
                success = dissolveGroup();
                if(success)
                    onExitGroup();
                break;
            }

            case ClientAction.GROUP_EXIT: { // 游客离开解说组
                // The leave is sent without waiting for GROUP_EXIT_ACK, and local group state is
                // cleared at once.
                exitGroup();
                success = true;
                onExitGroup();
                break;
            }

            // group dismissed or left
            case ControllerMsg.GROUP_DISSOLUTION_RCV:
            // A server dismiss notice and a leave reply get the same local cleanup.
            case ControllerMsg.GROUP_EXIT_ACK: {
                onExitGroup();
                success = true;
                break;
            }
        }
    }

    /**
     * 处理数据交互
     */
    private void handleDataAction(Message msg) {
        switch (msg.what) {
            // 发送数据
            case ClientAction.DATA_SEND: {
                if(msg.obj instanceof AbsData)
                {
                    // Data types that sendData does not support return false and go to the failure
                    // path.
                    success = sendData(((AbsData) msg.obj));
                }
                break;
            }

            // receive data
            case ClientAction.DATA_RECEIVED: {
                //successfully received a data packet
                Log.i(TAG, msg.obj.getClass().toString());
                // A Data whose type code DataTypeUtil cannot map is logged in onReceivedData, yet
                // it still counts as handled here.
                if (msg.obj instanceof Data) {
                    onReceivedData(((Data) msg.obj));
                    success = true;
                }
                break;
            }
        }
    }

    /**
     * 处理音频交互
     */
    private void handleAudioAction(Message msg) {
        switch (msg.what) {
            // 开始录音
            case ClientAction.AUDIO_RECORD_START: {
                // Recording also sends the START_AUDIO_BROADCAST command to the group.
                startMicRecordService();
                success = true;
                break;
            }

            // 结束录音
            case ClientAction.AUDIO_RECORD_STOP: {
                stopMicRecordService();
                success = true;
                break;
            }

            // 收到远端音频
            case ControllerMsg.REMOTE_AUDIO_REC: {
                if(msg.obj instanceof PacketParser) {
                    onReceivedRemoteMic((PacketParser) msg.obj);
                    success = true;
                }
                break;
            }
        }
    }

    /**
     * 若当前状态不是正确状态，则输出错误提示
     */
    private void promptWrong(int msgType) {
        Log.e(TAG, "Wrong msg: " + msgType + "  at state = " + currentState.toString());
    }

    /**
     * Status 100 means accepted. The error texts mark 101 as failed verification and 102 as
     * already logged in elsewhere, and 102 also stops the client. Errors for 101 and 102 are
     * suppressed during reconnects, but an unknown status is reported either way.
     */
    private void loginCallback(TcpLoginInfo loginInfo) {
        Log.d(TAG, "loginCallback");

        final com.norvador.aduio.service.core.connect.Callback callback = login == null ? null : login.getCallback();
        int state = loginInfo.getState();
        switch (state) {
            case 100: {
                onConnected();

                // the socket gets connected automatically
                if (isReconnecting) {
                    // A successful reconnect ends the retry chain and clears the flag, so a later
                    // disconnect can start a new cycle.
                    isReconnecting = false;
                    removeMessages(ControllerMsg.RECONNECT);
                }
                break;
            }
            case 101: {
                if (!isReconnecting) {
                    Log.e(TAG, "loginCallback: 验证不通过");
                    doCallback(callback, cb -> cb.onError("验证不通过"));
                }
                break;
            }
            case 102: {
                if(!isReconnecting) {
                    Log.e(TAG, "loginCallback: 您已经在别处登录，不能重复登录");
                    doCallback(callback, cb -> cb.onError("您已经在别处登录，不能重复登录"));
                }
                client.stop();
                break;
            }
            default: {
                Log.e(TAG, "unrecoginzed state = " + state);
                doCallback(callback, cb -> cb.onError("未知的错误：" + state));
                if (!isReconnecting) {
                    Log.i(TAG, "invalid code = " + state);
                }
            }
        }
    }

    /**
     * Steps: build a client of the login's type and set the real client id, then fetch the port
     * and proid through httpAvoidCall, register for replies, connect, and send the TCP login.
     * Finally it restarts the heartbeat, the UDPLogin resend loop and the UDP stop timer. Any
     * exception along the way is caught and turns into false.
     */
    private boolean clientLogin(Login login) {
        try {
            // These ids are random decimal strings such as "123456.789"; login.getClientId() is
            // applied afterwards through setClientID.
            String clientId = String.valueOf(Math.random() * 1000000);
            String clientName = clientId;
            String clientLastSid = String.valueOf(Math.random() * 1000000);

            Log.i(TAG, "here1");
            Log.i(TAG, "try to login.... clientType: " + login.getClientType()
                    + " ,clientId: " + login.getClientId());
            // Passed to the client constructors. Whatever thread runs it is raised to Android's
            // urgent-audio priority.
            Runnable regThreadPriority = () -> android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            switch (login.getClientType()) {
                case NARRATOR:
                    client = new ClientGuide(clientId, clientName, clientLastSid, regThreadPriority);
                    break;
                case TST:
                    client = new ClientTourist(clientId, clientName, clientLastSid, regThreadPriority);
                    break;
                default:
                    Log.i(TAG, "unrecognized clientType");
            }
            Log.i(TAG, "here2");

            client.setClientID(login.getClientId());

            AvoidMisconnAck avoidMisconnAck = client.httpAvoidCall();
            Log.d(TAG, "clientLogin: httpAvoidCall returns:" + avoidMisconnAck);
            // A null result aborts before any socket is opened or timer is started.
            if(avoidMisconnAck == null) {
                Log.d(TAG, "clientLogin: Login 2 failed");
                return false;
            }
            // Registering before connect lets replies that arrive right after connecting reach
            // onIMMessage.
            client.receiveAddObserver(this);

            client.connect(Config.IP, avoidMisconnAck.getPort());

            // The value sent is the returned proid plus 8, for example 3 becomes 11.
            int proID = avoidMisconnAck.getProid() + 8;
            client.sendLogin(proID);
            Log.i(TAG, "proID=" + proID);
            // the heart beat thread: ping
            removeMessages(ControllerMsg.PING_SEND);
            // Each timer is cleared before it is rescheduled, so repeated logins, for example
            // during reconnect retries, keep one chain per timer instead of stacking them.
            sendEmptyMessageDelayed(ControllerMsg.PING_SEND, HEART_BEAT_DURATION_MILLI);

            removeMessages(ControllerMsg.UDP_LOGIN_SEND);
            // The first UDPLogin goes out right away, and the handler for this code reschedules
            // it.
            sendEmptyMessage(ControllerMsg.UDP_LOGIN_SEND);

            // register a timer that stops the client if no UDPLogin ack arrives
            removeMessages(ControllerMsg.ON_UDP_DISCONNECTED);
            sendEmptyMessageDelayed(ControllerMsg.ON_UDP_DISCONNECTED, DURATION_UDP_DISCONNECTION);

            return true; // success
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "clientLogin: " + e.getMessage());
            return false;
        }
    }

    /**
     * Stops member polling and the heartbeat, then closes the speaker and the mic. Stopping the
     * mic also sends STOP_AUDIO_BROADCAST through the client.
     */
    private void doOnSocketDisconnected() {
        // 停止播放
        Log.d(TAG, "doOnSocketDisconnected");
        removeMessages(ControllerMsg.GROUP_DETAIL);
        removeMessages(ControllerMsg.PING_SEND);
        stopSpeakerService();
        stopMicRecordService();
    }

    // ping/pong/Heart Beat   每隔30秒
    private void doPing_Req() {
        // Does nothing before the first client exists.
        if(client == null)
            return;
        client.sendPing(0, "");
    }

    /**
     * TEXT is wrapped in a ChatMsg and serialized to JSON, and IMAGE is serialized from its
     * ImageInfo. VIDEO and COMMAND are sent as their string entity. The cast for each type assumes
     * the entity has the matching class.
     */
    private boolean sendData(AbsData absData) {
        Data.DataType dataType = absData.getDataType();
        switch (dataType) {
            case TEXT: {
                Data.ChatMsg msg = new Data.ChatMsg();
                msg.content = (String) absData.getEntity();
                client.sendData(dataType, BeanParserUtil.toJson(msg));
                break;
            }
            case IMAGE: {
                ImageData.ImageInfo imageInfo = ((ImageData) absData).getEntity();
                client.sendData(dataType, mGson.toJson(imageInfo));
                Log.d(TAG, "send image info: " + imageInfo.toString());
                break;
            }
            case VIDEO: {
                client.sendData(dataType, (String) absData.getEntity());
                break;
            }
            case COMMAND: {
                client.sendData(dataType, (String) absData.getEntity());
                break;
            }
            default:
                return false;
        }
        return true;
    }

    private void onReceivedData(Data data) {
        Log.d(TAG, "onReceivedData()");
        // The wire type code is mapped to a DataType. Unknown codes are logged and never reach the
        // message listener.
        Data.DataType dataType = DataTypeUtil.getDataType(data.getType());
        if (dataType == null) {
            Log.e(TAG, "onReceivedData: 未知的数据类型 --- " + data.toString());
            return;
        }
        onReceivedMessage(dataType, data);
    }

    private boolean createGroup() {
        Log.i(TAG, "createGroup");
        // Tourists are refused and the pending GROUP_CREATE callback fails. For a narrator, client
        // was built as a ClientGuide, so the cast holds.
        if (login.getClientType() == ClientType.TST) {
            Log.e(TAG, "wrong client type --- 只有讲解员才能创建房间 !!!");
            doCallback(callbackMap.remove(ClientAction.GROUP_CREATE), callback -> callback.onError("创建聊天室失败"));
            return false;
        }
        ((ClientGuide) client).startGuide();
        return true;
    }

    // 请求该组里面有多少人在线了
    private void getGroupDetail() {
        // The reply arrives as GROUP_DETAIL_ACK and is handled by groupDetailCallback.
        client.sendGroupDetail();
        // Re-queues itself every 3 s. The chain only stops when GROUP_DETAIL is removed by a
        // disconnect, a dismiss or a leave.
        sendEmptyMessageDelayed(ControllerMsg.GROUP_DETAIL, 3000);
    }

    private void groupDetailCallback(GroupDetail groupDetail) {
        // Logs the member count together with the narrator name chosen at the last join.
        Log.d(TAG, "groupDetailCallback: " + String.format(Locale.getDefault(), "%s (%d)", latestNarratorName, groupDetail.getNumGroupMember()));
        switch (login.getClientType()) {
            case NARRATOR: {
                break;
            }
            case TST: {
                break;
            }
        }
    }

    /**
     * Narrators are refused and the pending GROUP_JOIN callback fails. Otherwise the result comes
     * back as GROUP_JOIN_ACK.
     */
    private boolean joinGroup(int groupId) {
        Log.i(TAG, "joinGroup: " + groupId);
        if (login.getClientType() == ClientType.NARRATOR) {
            Log.e(TAG, "wrong client type");
            doCallback(callbackMap.remove(ClientAction.GROUP_JOIN), callback -> callback.onError("讲解员不能加入聊天室"));
            return false;
        }

        ((ClientTourist) client).sendGroupJoin(groupId);
        return true;
    }

    /**
     * 加入组的结果回调
     */
    private boolean joinGroupCallback(GroupJoin groupJoin) {
        // Status 100 is a successful join. Member polling then starts 1 s later.
        if (groupJoin.getStatus() == 100) {
            sendEmptyMessageDelayed(ControllerMsg.GROUP_DETAIL, 1000L);

            if (!isReconnecting) {
                // Matches the ack's guide id against narratorIds and takes the name at the same
                // index. With ids [7, 9], names [A, B] and guide id 9, the name is B. During a
                // reconnect the earlier name is kept.
                int guideId = groupJoin.getGuideid();
                if (narratorIds != null) {
                    for (int i = 0; i < narratorIds.size(); i++) {
                        if (narratorIds.get(i) == guideId) {
                            if (narratorNames != null && narratorNames.size() >= i) {
                                latestNarratorName = narratorNames.get(i);
                            }
                        }
                    }
                }
            }
            doCallback(callbackMap.remove(ClientAction.GROUP_JOIN), callback -> callback.onSuccess(groupJoin));
            return true;
        }
        Log.e(TAG, "joinGroupCallback: GroupJoin Failed. code=" + groupJoin.getStatus());

        /**
         * reconnect automatically and rehandle the join event
         */
        if (!isReconnecting) {
            Log.e(TAG, "joinGroupCallback: 导游组不存在");
        } else {
            // A failed rejoin still ends the reconnect. The retries stop, the connection is
            // reported as up, and the group is cleared so that later reconnects do not retry it.
            removeMessages(ControllerMsg.RECONNECT);
            isReconnecting = false;
            onConnected();
            Log.e(TAG, "joinGroupCallback: 聊天室不存在");
            // 连自动重连成功，但是我要去的解说组挂了
            onExitGroup();
        }
        // remove callbackmap in all cases
        doCallback(callbackMap.remove(ClientAction.GROUP_JOIN), callback -> callback.onError("加入失败"));
        return false;
    }

    /**
     * Tells the connection listener the server is reachable. The login callback fires only on the
     * transition from UnLogin, so a reconnect does not call it a second time.
     */
    private void onConnected() {
        Log.d(TAG, "onConnected");

        onConnectionChange(true, null);

        // post login info.
        if (currentState == ClientState.UnLogin) {
            // check if the last login request is successful
            com.norvador.aduio.service.core.connect.Callback callback = login == null ? null : login.getCallback();
            doCallback(callback, cb -> cb.onSuccess(null));
        }

        currentState = ClientState.Login;
    }

    /**
     * Order: stop member polling, send the dismiss, stop the mic, then send the leave through
     * exitGroup. Tourists are refused and the GROUP_DISSOLVE callback fails.
     */
    private boolean dissolveGroup() {
        Log.d(TAG, "dissolveGroup");
        if (login.getClientType() == ClientType.TST) {
            Log.e(TAG, "wrong client type 游客不能解散 Group");
            doCallback(callbackMap.remove(ClientAction.GROUP_DISSOLVE), callback -> callback.onError("游客不能解散聊天室"));
            return false;
        }
        ClientGuide clientGuide = (ClientGuide) client;
        removeMessages(ControllerMsg.GROUP_DETAIL);
        clientGuide.sendGroupDismiss();
        stopMicRecordService();
        exitGroup();
        return true;
    }

    /**
     * Resetting groupId to -1 stops the next reconnect from rejoining or recreating this group.
     */
    public void onExitGroup() {
        Log.d(TAG, "讲解员已经解散了该 Group");
        stopSpeakerService();

        // 游客离开聊天室的回调
        groupId = -1;
        // This resolves a pending dismiss callback (GROUP_DISSOLVE) both when dismissing and when a
        // leave or dismiss notice arrives.
        doCallback(callbackMap.remove(ClientAction.GROUP_DISSOLVE), callback -> callback.onSuccess(null));
    }

    /**
     * 离开组
     */
    private void exitGroup() {
        // For a guide still recording, the mic is stopped before the leave is sent. The detail
        // poll is removed in every case.
        if (client instanceof ClientGuide) {
            Log.i(TAG, "when leaving the group as a guide, need to send STOP_AUDIO_BROADCAST");
            if(AudioStreamOp.getInstance().isRecording())
                stopMicRecordService();
        }
        removeMessages(ControllerMsg.GROUP_DETAIL);
        client.sendGroupLeave();
    }

    /**
     * Only tourists may list groups. A narrator gets false, and handleMessage then fails the
     * GROUP_LIST callback.
     */
    private boolean getGroupList() {
        if (login.getClientType() == ClientType.NARRATOR) {
            Log.e(TAG, "wrong client type");
            return false;
        }
        ((ClientTourist) client).getGuideList();
        return true;
    }

    /**
     * Rebuilds both lists from the reply, in the same order, so that their indexes stay aligned,
     * then resolves the GROUP_LIST callback.
     */
    private void groupListCallback(GroupList groupList) {
        Log.d(TAG, "groupListCallback");
        narratorIds.clear();
        narratorNames.clear();
        for (GroupBean bean : groupList.getContent()) {
            narratorNames.add(bean.getName());
            narratorIds.add(bean.getGroupid());
        }
        Log.d(TAG, "[onGroupListShow] " + narratorNames.toString() + ", " + narratorIds.toString());

        doCallback(callbackMap.remove(ClientAction.GROUP_LIST), callback -> callback.onSuccess(groupList));
    }

    /**
     * Closes local audio first, then asks the server to log out. The handler waits for LOGOUT_REC
     * to finish the logout.
     */
    private void doLogout() {
        Log.d(TAG, "Do log out !!");
        stopMicRecordService();
        stopSpeakerService();
        client.forceLogout();
    }

    /**
     * The observer is set before the mic opens, so the first recorded frames reach onMicData. The
     * broadcast command goes out afterwards.
     */
    private void startMicRecordService() {
        /**
         * 1. 告诉游客开始播放
         * 2. 开始录音
         * 3. 游客播放
         * **/
        micStateOpen = true;
        AudioStreamOp.getInstance().setMicDataObserver(this);
        AudioStreamOp.getInstance().micOpen();
        client.sendData(Data.DataType.COMMAND, START_AUDIO_BROADCAST);
    }

    private void stopMicRecordService() {
        // The stop command is sent while the mic is still open. Clearing the observer afterwards
        // ensures no later frame reaches onMicData.
        micStateOpen = false;

        client.sendData(Data.DataType.COMMAND, STOP_AUDIO_BROADCAST);
        AudioStreamOp.getInstance().micClose();
        AudioStreamOp.getInstance().setMicDataObserver(null);
    }

    //讲解员讲话数据处理
    private long lastMicTime;
    /**
     * Called by AudioStreamOp for each recorded frame, on whatever thread it uses. It hands the
     * frame straight to onReceivedMicData without going through the looper.
     */
    @Override
    public void onMicData(byte[] data) {
        long diff_time = System.currentTimeMillis() - lastMicTime;
        lastMicTime = System.currentTimeMillis();
        Log.i(TAG, "onMicData size=" + data.length + " diff_time=" + diff_time);
        onReceivedMicData(data);
    }

    //游客收听音频数据处理
    private void onReceivedRemoteMic(PacketParser packetParser) {
        // Listener side: drops packets that are too old, then plays the current frame, first
        // replaying from the redundant copies up to DEPTH sequences missing just before it.
        Log.d(TAG, "onReceivedRemoteMic: " + packetParser.toString());
        // Frames longer than 1000 bytes cannot fit these buffers and are rejected when the
        // redundant data is parsed.
        if (redundantFrames == null) {
            redundantFrames = new byte[DEPTH][];
            for (int i = 0; i < redundantFrames.length; ++i)
                redundantFrames[i] = new byte[1000];
            redundantFrameLengths = new int[DEPTH];
        }

        // not to proceed if dropping a long-lived-delayed audio packet
        long remaining_delay;
        // The age is measured against the creation time carried in the packet. For example, a
        // packet created 3500 ms ago exceeds 3000, is dropped, and switches on drop mode.
        remaining_delay = System.currentTimeMillis() - packetParser.getCreatedTime();

        // condition 1: small delay i.e. if the end2end delay is less than LowerStreamDelay
        if(remaining_delay < LowerStreamDelay) {
            // A fresh packet ends any drop episode at once.
            startToDropStreamPacket = false;

            // forward data
            MLog.i(DEBUG_MODE, TAG, "stop dropping. forward data. delay = " + remaining_delay);
        }
        // condition 2: drop long-lived delayed audio
        else if(remaining_delay > UpperStreamDelay) {
            startToDropStreamPacket = true;
            numPacketsInMidStage = 0;

            MLog.i(DEBUG_MODE, TAG, "drop audio. delay = " + remaining_delay);
            return;
        }
        // condition 3: middle-range delays: remaining_delay in [LowerStreamDelay, UpperStreamDelay]
        else {
            // After a stale packet, mid-range packets 1 to 50 are dropped. The 51st clears drop
            // mode and plays, as long as no packet in between exceeded 3000 ms, which would reset
            // the count.
            if(startToDropStreamPacket) { // drop 50 consecutive packets
                MLog.i(DEBUG_MODE, TAG, "in the middle stage. drop audio. delay = " + remaining_delay);

                ++numPacketsInMidStage;
                if(numPacketsInMidStage <= 50) {
                    return;
                } else {
                    startToDropStreamPacket = false; // forward packet
                }
            }
            else {// forward data
                MLog.i(DEBUG_MODE, TAG, "in the middle stage, no dropping. audio. delay = " + remaining_delay);
            }
        }

        AudioData data = (AudioData) packetParser.getData();

        long diff_time = System.currentTimeMillis() - lastAudioRemoteTime;
        lastAudioRemoteTime = System.currentTimeMillis();
        String msg = "onReceivedRemoteMic diff_time=" + diff_time + " audio sequence = " + data.sequence;

        // With lastAudioSeq at 10 and sequence 13 the gap is 3, so num3 grows. The ratio log
        // divides by a total of at least 1, because this packet was just counted.
        int sequence_no_shift = data.sequence - lastAudioSeq;
        switch (sequence_no_shift) {
            case 1: {
                ++num1;
                break;
            }
            case 2: {
                ++num2;
                break;
            }
            case 3: {
                ++num3;
                break;
            }
            case 4: {
                ++num4;
                break;
            }
            case 5: {
                ++num5;
                break;
            }
            default: {
                ++num6;
            }
        }

        // This branch only builds log text and does not affect playback.
        if (data.sequence != lastAudioSeq + 1) {
            if (data.sequence - lastAudioSeq > 2) {
                msg += " ========================== diff_seq = " + (data.sequence - lastAudioSeq)
                        + String.format(" num1=%f, num2=%f, num3=%f, num4=%f, num5=%f, num6=%f",
                        ((float) num1) / (num1 + num2 + num3 + num4 + num5 + num6),
                        ((float) num2) / (num1 + num2 + num3 + num4 + num5 + num6),
                        ((float) num3) / (num1 + num2 + num3 + num4 + num5 + num6),
                        ((float) num4) / (num1 + num2 + num3 + num4 + num5 + num6),
                        ((float) num5) / (num1 + num2 + num3 + num4 + num5 + num6),
                        ((float) num6) / (num1 + num2 + num3 + num4 + num5 + num6));
                Log.i(TAG, msg);
            } else {
                msg += " +++++++++++++  diff_seq = " + (data.sequence - lastAudioSeq);
                Log.i(TAG, msg);
            }
        } else {
            Log.i(TAG, msg);
        }

        // Sequence 0 is played straight from data1, with no redundancy and no update of
        // lastAudioSeq.
        if (data.sequence == 0) {
            AudioStreamOp.getInstance().speakerSendData(data.data1, data.data1.length);
        } else {

            ByteArrayInputStream bais = new ByteArrayInputStream(data.data2);
            DataInputStream dis = new DataInputStream(bais);
            // data2 holds DEPTH records, each a 4-byte length followed by that many bytes, in the
            // order the sender wrote them. An out-of-range length zeroes that slot, and the caught
            // exception lets parsing go on to the next slot.
            for (int i = 0; i < DEPTH; ++i) {
                try {
                    int len = dis.readInt();
                    if (len < 0 || len > redundantFrames[i].length) {
                        redundantFrameLengths[i] = 0;
                        throw new IOException("audio frame length out of range: " + len);
                    }
                    redundantFrameLengths[i] = len;
                    // A single read call may return fewer than len bytes. redundantFrameLengths
                    // still records the full len.
                    dis.read(redundantFrames[i], 0, len);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A jump of more than 4 in either direction resyncs by pretending the last played
            // sequence was sequence - 4. From last 10 and sequence 20: last becomes 16, then slots
            // 2, 1 and 0 replay sequences 17, 18 and 19, and data1 plays as 20.
            if (Math.abs(data.sequence - lastAudioSeq) > 4) {
                lastAudioSeq = data.sequence - DEPTH - 1;
            }
            // fill the missing packets from the redundant buffers
            for (int i = 4; i > 1; --i) {
                if (lastAudioSeq == data.sequence - i) {
                    ++lastAudioSeq;

                    // 发送数据
                    Log.d(TAG, "onReceivedRemoteMic: ===================== fill seq = " + lastAudioSeq);
                    AudioStreamOp.getInstance().speakerSendData(redundantFrames[i - 2], redundantFrameLengths[i - 2]);
                }
            }
            // A duplicate, or a packet up to 4 behind lastAudioSeq, matches neither the fills nor
            // this check and plays nothing.
            if (lastAudioSeq == data.sequence - 1) {
                AudioStreamOp.getInstance().speakerSendData(data.data1, data.data1.length);
                lastAudioSeq = data.sequence;
            }
        }
    }

    //讲解员讲话数据发送
    /**
     * 由{@link #onMicData(byte[])}调用
     */
    private void onReceivedMicData(byte[] data) {
        // Speaker side: sends the new frame as data1, and as data2 the DEPTH previous frames,
        // newest first. At the fourth frame f4 the history is [f3, f2, f1], so data2 holds
        // length-prefixed f3, f2 and f1.
        Log.i(TAG, "onReceivedMicData");

        // On the first call every slot starts as the current frame; afterwards slot i holds the
        // frame sent i+1 sequences earlier, kept by the history shift at the end.
        if(sentFrames == null) {
            sentFrames = new byte[DEPTH][];
            for (int i = 0; i < DEPTH; ++i) {
                sentFrames[i] = data;
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        for (int i = 0; i < DEPTH; ++i) {
            try {
                // DataOutputStream writes the length as a 4-byte big-endian int, matching readInt
                // on the listener side.
                dos.writeInt(sentFrames[i].length);
                dos.write(sentFrames[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] audio2 = baos.toByteArray();
        if(audio2 == null) {
            Log.e(TAG, "onReceivedMicData: audio2 is null");
        } else {
            Log.d(TAG, "onReceivedMicData: audio1's length =" + data.length + " audio2's length = " + audio2.length);
        }

        // Passes the current frame and the redundancy block to the client, which puts them on the
        // wire.
        client.sendAudio(data, audio2);

        // 顺次循环往前
        System.arraycopy(sentFrames, 0, sentFrames, 1, DEPTH - 1);
        // The overlapping arraycopy moves slots 0 and 1 to slots 1 and 2, which drops the oldest
        // frame. The new frame then goes into slot 0.
        sentFrames[0] = data;
    }

    /**
     * Sent as COMMAND data when the narrator's mic opens or closes.
     */
    private static final String START_AUDIO_BROADCAST = "START_AUDIO_BROADCAST";
    private static final String STOP_AUDIO_BROADCAST = "STOP_AUDIO_BROADCAST";

    private void startSpeakerService() {
        // Opens playback when a tourist's join succeeds.
        AudioStreamOp.getInstance().speakerOpen();
    }

    private void stopSpeakerService() {
        AudioStreamOp.getInstance().speakerClose();
    }

    // ================= Callbacks ====================

    private void doCallback(com.norvador.aduio.service.core.connect.Callback callback,
            IAction<com.norvador.aduio.service.core.connect.Callback> action) {
        // Null checks let callers pass the result of callbackMap.remove directly, so a request
        // with no stored callback is simply skipped.
        if (callback == null || action == null) {
            return;
        }
        runOnUiThread(
                () -> action.doAction(callback)
        );
    }

    private void onReceivedMessage(Data.DataType dataType, Data data) {
        // Messages arriving while no listener is set are dropped, not queued.
        if (messageListener == null || data == null) {
            return;
        }
        runOnUiThread(
                () -> messageListener.onReceivedMessage(dataType, data)
        );
    }

    /**
     * A null msg is passed when the connection comes up. The text is forwarded only with
     * disconnect events.
     */
    private void onConnectionChange(boolean isAlive, String msg) {
        if (connectionListener == null) {
            return;
        }
        runOnUiThread(
                () -> {
                    if (isAlive) {
                        connectionListener.onAudioServerConnected();
                    } else {
                        connectionListener.onAudioServerDisconnected(msg);
                    }
                }
        );
    }

    private void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread. Otherwise it posts to the main looper,
        // which keeps callbacks in the order they were posted.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    // ======================= Callbacks END ==================

    public Map<Integer, com.norvador.aduio.service.core.connect.Callback> getCallbackMap() {
        // Returns the live map, so changes made through it affect pending callbacks directly.
        return callbackMap;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }
}
