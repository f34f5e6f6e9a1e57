/*
 * Shared base for the guide and tourist clients. It opens a TCP socket and a UDP socket to the
 * same host. It wraps outgoing beans in PacketParser frames tagged with a protocol number and
 * passes them to the inherited sendMessage. It fans decoded incoming objects out to registered
 * ReceiveObserver listeners. Subclasses implement onCmd to turn packets into beans and call
 * sendToAllObservers. Three further methods make blocking HTTP POSTs to URLs built from Config,
 * outside the socket connection.
 */
package com.bravimex.client;

import com.google.gson.Gson;
import com.taltabex.bean.AudioData;
import com.taltabex.bean.AvoidMisconnAck;
import com.taltabex.bean.AvoidMisconnReq;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupLeave;
import com.taltabex.bean.GuideBehavior;
import com.taltabex.bean.HttpCall;
import com.taltabex.bean.HttpCallBack;
import com.taltabex.bean.Msg;
import com.taltabex.bean.PicDaily;
import com.taltabex.bean.Ping;
import com.taltabex.bean.StatisticsInfo;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.TouristBehavior;
import com.taltabex.bean.UDPLogin;
import com.taltabex.beanparser.BeanBase;
import com.taltabex.beanparser.BeanParserUtil;
import com.taltabex.beanparser.PacketParser;
import com.taltabex.protocol.Client;
import com.taltabex.protocol.ICmdProtocol;
import com.taltabex.protocol.ReceiveObserver;
import com.taltabex.util.MLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ClientBase extends Client implements ICmdProtocol {
    public static String TAG = "ClientBase";
    /**
     * Instance flag passed as the first argument of each MLog call in this class and its
     * subclasses.
     */
    public boolean DEBUG = true;

    protected String deviceID;
    protected String deviceMac;


    /**
     * Pre-incremented in sendAudio, so the first audio packet carries sequence 1, the next 2, and
     * so on for the life of the object.
     */
    protected int audioSequence = 0;
    /**
     * CopyOnWriteArrayList lets sendToAllObservers iterate over a snapshot while observers are
     * added or removed, without ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<ReceiveObserver> msgObserverList = new CopyOnWriteArrayList<ReceiveObserver>();

    /**
     * userName and protocol are inherited from Client; setting protocol to this registers the
     * instance itself as the ICmdProtocol handler.
     */
    public ClientBase(String username, String deviceID, String deviceMac) {
        this.userName = username;
        this.deviceID = deviceID;
        this.deviceMac = deviceMac;
        this.protocol = this;
    }

    /**
     * Same as the other constructor, but also stores setPriorityCallback on Client, which the
     * other constructor leaves untouched.
     */
    public ClientBase(String username, String deviceID, String deviceMac, Runnable setPriorityCallback) {
        this.userName = username;
        this.deviceID = deviceID;
        this.deviceMac = deviceMac;
        this.protocol = this;
        this.setPriorityCallback = setPriorityCallback;
    }

    @Override
    public void onDisconnected() {
        // Observers receive null as the disconnect signal; the list is cleared only afterwards, so
        // the order matters or nobody would be told.
        sendToAllObservers(null);
        msgObserverList.clear();
    }

    /**
     * Each observer's exception is caught and printed, so one failing observer does not stop
     * delivery to the ones after it.
     */
    protected void sendToAllObservers(Object data) {
        for (ReceiveObserver observer : msgObserverList) {
            try {
                observer.onIMMessage(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void receiveAddObserver(ReceiveObserver observer) {
        // Observers are compared with equals; the check stops one listener from receiving each
        // message twice.
        if (msgObserverList.contains(observer)) {
            return;
        }

        msgObserverList.add(observer);
    }


    public void receiveRemoveObserver(ReceiveObserver observer) {
        msgObserverList.remove(observer);
    }


    /**
     * Used by every send method except sendAudio. Protocol numbers in use are 0 login, 1 create
     * and join, 2 guide list, 3 join, 4 data, 5 dismiss, 6 leave, 7 ping, 9 UDP login and 10 group
     * detail.
     */
    protected void sendJson(BeanBase bean, int protocol) {
        MLog.d(DEBUG, TAG, "Protocol=" + protocol + " content=" + bean);
        PacketParser packet = new PacketParser(protocol);
        packet.setData(bean);
        packet.setCreatedTime(System.currentTimeMillis());
        sendMessage(packet);
    }


    /**
     * new Socket(host, port) either connects or throws. An IOException, including an unknown host,
     * makes the method return false. On success, onConnect gets the TCP socket, and a UDP socket
     * on a free local port targets the same host on port 8888. The timeout of 3,000,000 ms is 50
     * minutes.
     */
    public boolean connect(String host, int port) {
        try {
            MLog.i(DEBUG, TAG, "Client 正在尝试连接服务端...");
            MLog.i(DEBUG, TAG, "地址--------------"+host+":"+port);

            Socket socket = new Socket(host, port);

            MLog.i(DEBUG, TAG, "Client ID=" + clientID + (socket.isConnected() ? " Socket successfully connected" : "Socket failed connected"));

            if (socket.isConnected()) {
                onConnect(socket);
                DatagramSocket udpSocket = new DatagramSocket();
                InetAddress serverAddr = InetAddress
                        .getByName(host);
                onUDPConnect(udpSocket, serverAddr, 8888, true);
                //设置Socket超时时间
                setSoTimeout(3000000);
            } else {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        } catch (IOException e) {

            e.printStackTrace();
            return false;

        }

        return true;
    }


    /**
     * Carries this client's ID and the current time, sent as protocol 9.
     */
    public void sendUDPLogin() {
        UDPLogin udpLogin = new UDPLogin();
        udpLogin.setClientID(getClientID());
        udpLogin.setLoginTime(System.currentTimeMillis());

        sendJson(udpLogin, 9);
    }

    /**
     * The login packet carries only proID and goes out as protocol 0.
     */
    public void sendLogin(int proID) {
        TcpLoginInfo loginInfo = new TcpLoginInfo();
        loginInfo.setProid(proID);
        sendJson(loginInfo, 0);
    }

    /**
     * user_id travels in the reserved field of a protocol 7 packet.
     */
    public void sendPing(int proID, String user_id) {
        Ping ping = new Ping();
        ping.setReserved(user_id);
        sendJson(ping, 7);
    }

    /**
     * groupID is inherited and set by ClientGuide.startGuide or ClientTourist.sendGroupJoin; for a
     * group it equals the guide's client ID.
     */
    public void sendGroupDetail() {
        GroupDetail gd = new GroupDetail();
        gd.setGroupID(groupID);
        sendJson(gd, 10);
    }

    /**
     * Protocol 6, with this client's ID as userid and the current groupID as guideid.
     */
    public void sendGroupLeave() {
        GroupLeave gl = new GroupLeave();
        gl.setUserid(clientID);
        gl.setGuideid(groupID);
        sendJson(gl, 6);
    }

    /**
     * Sends the enum's numeric value together with the content string as protocol 4.
     */
    public void sendData(Data.DataType dataType, String content) {
        MLog.i(DEBUG, TAG, "[CMD: " + userName + " Data]");
        MLog.i(DEBUG, TAG, "**** Data type=" + dataType.getValue() + " content=" + content);
        Data data = new Data();
        data.setType(dataType.getValue());
        data.setData(content);
        sendJson(data, 4);
    }

    /**
     * Audio is framed directly as protocol 8, not through sendJson, so the byte arrays are never
     * logged. presentationTime and createdTime come from separate clock reads and can differ by a
     * millisecond.
     */
    public void sendAudio(byte[] data1, byte[] data2) {

        MLog.i(DEBUG, TAG, "[CMD: " + userName + " Audio]");

        PacketParser packet = new PacketParser(8);

        AudioData audioData = new AudioData();
        audioData.versionID = 1;
        audioData.clientID = getClientID();
        audioData.sequence = ++audioSequence;
        audioData.presentationTime = System.currentTimeMillis();
        audioData.data1 = data1;
        audioData.data2 = data2;

        packet.setData(audioData);
        packet.setCreatedTime(System.currentTimeMillis());

        sendMessage(packet);

    }


    /**
     * Fills %s with Config.IP and %d with Config.HttpPort. It blocks the calling thread for the
     * POST and returns null whenever httpPost returns null; otherwise it returns the parsed
     * acknowledgement.
     */
    public AvoidMisconnAck httpAvoidCall() {
        AvoidMisconnReq request = new AvoidMisconnReq();
        request.setWifiname(Config.wifiname);
        request.setDeviceid(deviceID);
        request.setMac(deviceMac);
        request.setUserid(clientID);
        String body = BeanParserUtil.toJson(request);
        String httpURL = String.format(Config.BravimexAuthURL, Config.IP, Config.HttpPort);

        String json = HttpRequestUtil.httpPost(httpURL, body);

        MLog.i(DEBUG, TAG, httpURL);
        MLog.i(DEBUG, TAG, "json = " + json);
        MLog.i(DEBUG, TAG, "TouristClient second back data:" + json);

        if (json == null) {
            return null;
        }

        return (AvoidMisconnAck) BeanParserUtil.fromJson(json, AvoidMisconnAck.class);
    }

    /**
     * Same flow as httpAvoidCall against Config.AuthURL: type, unionID and pwd go in the JSON body
     * with deviceID and userName, and a null reply gives null.
     */
    public HttpCallBack httpFirstCall(int type, String unionID, String pwd) {

        HttpCall request = new HttpCall();
        request.setType(type);
        request.setDeviceid(deviceID);
        request.setUnionid(unionID);
        request.setUsername(userName);
        request.setPwd(pwd);
        String body = BeanParserUtil.toJson(request);
        String httpURL = String.format(Config.AuthURL, Config.IP, Config.HttpPort);
        String json = HttpRequestUtil.httpPost(httpURL, body);


        MLog.i(DEBUG, TAG, httpURL);
        MLog.i(DEBUG, TAG, "FirstCall Ack data:" + json);

        if (json == null) {
            return null;
        }

        return (HttpCallBack) BeanParserUtil.fromJson(json, HttpCallBack.class);
    }

    /**
     * Uses Gson directly for both directions. When httpPost returns null, Gson.fromJson returns
     * null, so the caller receives null.
     */
    public Msg sendStatisticsInfo(List<PicDaily> picDailyList, GuideBehavior guideBehavior, TouristBehavior touristBehavior) {
        StatisticsInfo statisticsInfo = new StatisticsInfo();
        statisticsInfo.setPicDailyList(picDailyList);
        statisticsInfo.setGuideBehavior(guideBehavior);
        statisticsInfo.setTouristBehavior(touristBehavior);
        Gson gson = new Gson();
        String body = gson.toJson(statisticsInfo);
        String httpURL = String.format(Config.StatisticsURL, Config.IP, Config.HttpPort);
        String json = HttpRequestUtil.httpPost(httpURL, body);
        return gson.fromJson(json, Msg.class);
    }

    @Override
    public Client getClient() {
        return this;
    }
}
