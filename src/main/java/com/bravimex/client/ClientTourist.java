/*
 * Tourist-side client. It requests the guide list, joins a guide's group, and decodes incoming
 * packets into beans for observers. Protocol 8 audio reaches observers as the raw PacketParser.
 * Observers must therefore tell messages apart by their runtime type. A dismiss packet also stamps
 * the time the tourist left into AllStatistics.
 */
package com.bravimex.client;

import com.bravimex.statistics.AllStatistics;
import com.taltabex.bean.Data;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupDismiss;
import com.taltabex.bean.GroupJoin;
import com.taltabex.bean.GroupLeave;
import com.taltabex.bean.GroupList;
import com.taltabex.bean.Logout;
import com.taltabex.bean.Ping;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.UDPLogin;
import com.taltabex.beanparser.PacketParser;
import com.taltabex.protocol.ICmdProtocol;
import com.taltabex.util.MLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClientTourist extends ClientBase implements ICmdProtocol {
    private boolean startToDropStreamPacket = false;
    public ClientTourist(String username, String deviceID, String deviceMac) {
        super(username, deviceID, deviceMac);
    }

    public ClientTourist(String username, String deviceID, String deviceMac, Runnable setPriorityCallback) {
        super(username, deviceID, deviceMac, setPriorityCallback);
    }

    /**
     * Protocol 2; the reserved text includes userName and is free-form.
     */
    public void getGuideList() {
        GroupList groupList = new GroupList();
        groupList.setReserved("客户端" + userName + "请求导游列表");
        sendJson(groupList, 2);
    }

    /**
     * The guide's ID is stored as groupID because a group's ID equals its guide's client ID;
     * guideid and groupid both carry it in protocol 3.
     */
    public void sendGroupJoin(int guideID) {
        this.groupID =  guideID;
        GroupJoin groupJoin = new GroupJoin();
        groupJoin.setUserid(clientID);
        groupJoin.setGuideid(guideID);
        groupJoin.setGroupid(guideID);
        sendJson(groupJoin, 3);
    }

    @Override
    public synchronized boolean onCmd(PacketParser packet) {
        // audio packets are passed to the observers as the raw packet
        Object result = packet;

        MLog.i(DEBUG, TAG, " Tst " + clientID + " is processing a msg Pro=" + packet.getProtocolNum());

        switch (packet.getProtocolNum()) {

            case 0: {
                TcpLoginInfo tcpLoginInfo = (TcpLoginInfo) packet.getData();
                result = tcpLoginInfo;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + tcpLoginInfo.toString());
                break;
            }

            case 9: {
                UDPLogin udpLogin = (UDPLogin) packet.getData();
                result = udpLogin;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + udpLogin.toString());
                break;
            }
            case 7: {
                Ping ping = (Ping) packet.getData();
                result = ping;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + ping.toString());
                break;
            }
            case 2: {
                GroupList groupList = (GroupList) packet.getData();
                result = groupList;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + groupList.toString());
                break;
            }


            case 3: {
                GroupJoin groupJoin = (GroupJoin) packet.getData();
                result = groupJoin;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + groupJoin.toString());
                break;
            }

            case 10: {
                GroupDetail groupDetail = (GroupDetail) packet.getData();
                result = groupDetail;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + groupDetail.toString());
                break;
            }


            case 11: {
                Logout logout = (Logout) packet.getData();
                result = logout;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + logout.toString());
                break;
            }

            case 4: {
                Data data = (Data) packet.getData();
                result = data;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + data.toString());
                break;
            }

            case 5: {
                GroupDismiss data = (GroupDismiss) packet.getData();
                result = data;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + data.toString());
                // Formats the local time with the default time zone, for example "14:05:09", and
                // stores it both in the static field and on the tourist behaviour.
                AllStatistics.out_room_min = new SimpleDateFormat("HH:mm:ss").format(new Date());
                // Its return value is discarded; the call only comes before getTouristBehavior.
                AllStatistics.getInstance();
                AllStatistics.getTouristBehavior().setOut_room_min(AllStatistics.out_room_min);
                break;
            }

            // result is still the packet itself, so audio goes to observers undecoded.
            case 8: {
                break;
            }

            case 6: {
                GroupLeave gl = (GroupLeave) packet.getData();
                result = gl;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + gl.toString());
                break;
            }

            default: {
                MLog.e(TAG, "无法识别的协议号：" + packet.getProtocolNum() + " 内容：" + packet.toString());
                // Clearing packet changes only the local parameter; result being null is what
                // makes the method return false.
                packet = null;
                result = null;
                break;
            }

        }

        if (result != null) {
            sendToAllObservers(result);
            return true;
        } else {
            return false;
        }
    }
}
