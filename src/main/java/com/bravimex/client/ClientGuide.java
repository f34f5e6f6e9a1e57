/*
 * Guide-side client. It creates a group keyed by its own client ID, can dismiss that group, and
 * decodes incoming packets by protocol number. Each recognised number casts packet.getData() to
 * its matching bean, and that bean is forwarded to observers. An unrecognised number is logged and
 * nothing is forwarded.
 */
package com.bravimex.client;

import com.taltabex.bean.Data;
import com.taltabex.bean.GroupCreateAndJoin;
import com.taltabex.bean.GroupDetail;
import com.taltabex.bean.GroupDismiss;
import com.taltabex.bean.Logout;
import com.taltabex.bean.Ping;
import com.taltabex.bean.TcpLoginInfo;
import com.taltabex.bean.UDPLogin;
import com.taltabex.beanparser.PacketParser;
import com.taltabex.protocol.ICmdProtocol;
import com.taltabex.util.MLog;

public class ClientGuide extends ClientBase implements ICmdProtocol {

    public ClientGuide(String username, String deviceID, String deviceMac) {
        super(username, deviceID, deviceMac);
    }

    public ClientGuide(String username, String deviceID, String deviceMac, Runnable setPriorityCallback) {
        super(username, deviceID, deviceMac, setPriorityCallback);
    }

    /**
     * groupID is set before sending so later sendGroupDetail and sendGroupLeave calls use it. For
     * client ID 42, groupid and userid are both 42, and the request goes out as protocol 1.
     */
    public void startGuide() {
        MLog.i(DEBUG, TAG, "[CMD: " + userName + " StartGuide]");
        groupID = getClientID();
        GroupCreateAndJoin createAndJoin = new GroupCreateAndJoin();
        createAndJoin.setGroupid(getClientID());
        createAndJoin.setUserid(getClientID());
        createAndJoin.setReserved(getClientID() + "测试一对多,请求开始导游");
        sendJson(createAndJoin, 1);
    }

    /**
     * Resets groupID to its own client ID before sending, so protocol 5 names this guide's group
     * whatever groupID held before.
     */
    public void sendGroupDismiss(){
        MLog.i(DEBUG, TAG, "[CMD: " + userName + " Group_Dismiss]");
        groupID = getClientID();
        GroupDismiss dismiss = new GroupDismiss();
        dismiss.setGuideid(groupID);
        sendJson(dismiss, 5);
    }

    @Override
    public synchronized boolean onCmd(PacketParser packet) {

        Object response = null;

        MLog.i(DEBUG, TAG, "[RECEIVE] Guide " + getClient().getClientID() + " is waiting for receiving");

        switch (packet.getProtocolNum()) {

            case 0: {
                // Each cast assumes the parser built the bean that matches the protocol number; a
                // different type throws ClassCastException.
                TcpLoginInfo tcpLoginInfo = (TcpLoginInfo) packet.getData();
                response = tcpLoginInfo;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + getClient().getClientID() + "接受到的数据为---------" + tcpLoginInfo.getProid() + "|" + tcpLoginInfo.getState());
                break;
            }

            case 1: {
                GroupCreateAndJoin groupCreateAndJoin = (GroupCreateAndJoin) packet.getData();
                response = groupCreateAndJoin;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + getClient().getClientID() + "接受到的数据为---------" + groupCreateAndJoin.getReserved() + "|" + groupCreateAndJoin.getReserved());
                break;
            }

            case 9: {
                UDPLogin udpLogin = (UDPLogin) packet.getData();
                response = udpLogin;
                MLog.i(DEBUG, TAG, "---------游客端 ID=" + clientID + "接受到的数据为---------" + udpLogin.toString());
                break;
            }

            case 7: {
                Ping ping = (Ping) packet.getData();
                response = ping;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + getClient().getClientID() + "接受到的数据为---------" + ping.getReserved());
                break;
            }

            case 4: {
                Data data = (Data) packet.getData();
                response = data;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + getClient().getClientID() + "接受到的数据为---------" + data.getType() + "|" + data.getData());
                break;
            }

            case 10: {
                GroupDetail groupDetail = (GroupDetail) packet.getData();
                response = groupDetail;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + clientID + "接受到的数据为---------" + groupDetail.toString());
                break;
            }

            case 11: {
                Logout logout = (Logout) packet.getData();
                response = logout;
                MLog.i(DEBUG, TAG, "---------导游端 ID=" + clientID + "接受到的数据为---------" + logout.toString());
                break;
            }

            default: {
                // response stays null here, so the method returns false and no observer is called.
                MLog.e(TAG, "无法识别的协议号：" + packet.getProtocolNum() + " 内容：" + packet.toString());
            }
        }

        if (response != null) {
            sendToAllObservers(response);
            return true;
        } else {
            return false;
        }

    }
}
