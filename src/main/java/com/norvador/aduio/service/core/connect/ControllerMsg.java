/*
 * Integer codes for controller messages, with getMsgName turning these codes and ClientAction
 * codes into readable names. Both sets share one switch, so their values must stay disjoint,
 * because Java rejects duplicate case labels. Every constant of both classes has a case, and any
 * other number falls through to a fallback string that carries the value.
 */
package com.norvador.aduio.service.core.connect;

public class ControllerMsg {
    /**
     * Codes sit in the 100s to 400s beside ClientAction's, e.g. 202 and 203 belong to
     * ClientAction, so a new code here must avoid both classes' values.
     */
    public static final int ON_SOCKET_DISCONNECTED = 101;
    public static final int RECONNECT = 103;
    public static final int ON_UDP_DISCONNECTED = 104;
    public static final int GROUP_LIST_ACK = 300;
    public static final int GROUP_JOIN_ACK = 301;
    public static final int GROUP_EXIT_ACK = 302;
    public static final int GROUP_DISSOLUTION_RCV = 303;
    public static final int UDP_LOGIN_SEND = 209;
    public static final int UDP_LOGIN_ACK = 214;
    public static final int LOGOUT_REC = 213;
    public static final int LOGIN_ACK = 201;
    public static final int MIC_REC = 204;
    public static final int REMOTE_AUDIO_REC = 205;
    public static final int PING_SEND = 206;
    public static final int TARGET_POP = 207;
    public static final int GROUP_DETAIL = 211;
    public static final int GROUP_DETAIL_ACK = 212;

    public static final int GROUP_CREATE_ACK = 400;

    /**
     * An instance method that reads no state, so callers need a ControllerMsg object just to name
     * a code. A new constant with no case here gets the fallback text.
     */
    public String getMsgName(int msg) {
        switch (msg) {
            case ClientAction.QUIT:
                return "QUIT";
            case ControllerMsg.ON_SOCKET_DISCONNECTED:
                return "ON_SOCKET_DISCONNECTED";
            case ControllerMsg.RECONNECT:
                return "RECONNECT";
            case LOGIN_ACK:
                return "LOGIN_ACK";
            case GROUP_JOIN_ACK:
                return "GROUP_JOIN_ACK";
            case GROUP_EXIT_ACK:
                return "GROUP_EXIT_ACK";
            case GROUP_LIST_ACK:
                return "GROUP_LIST_ACK";
            case ClientAction.DATA_SEND:
                return "DATA_SEND";
            case ClientAction.DATA_RECEIVED:
                return "DATA_RECEIVED";
            case UDP_LOGIN_SEND:
                return "UDP_LOGIN_SEND";
            case UDP_LOGIN_ACK:
                return "UDP_LOGIN_ACK";
            case ControllerMsg.ON_UDP_DISCONNECTED:
                return "ON_UDP_DISCONNECTED";
            case ControllerMsg.MIC_REC:
                return "MIC_REC";
            case ControllerMsg.REMOTE_AUDIO_REC:
                return "REMOTE_AUDIO_REC";
            case ControllerMsg.PING_SEND:
                return "PING_SEND";
            case ControllerMsg.TARGET_POP:
                return "TARGET_POP";
            case ControllerMsg.LOGOUT_REC:
                return "LOGOUT_REC";
            case ClientAction.AUDIO_RECORD_START:
                return "AUDIO_RECORD_START";
            case ClientAction.AUDIO_RECORD_STOP:
                return "AUDIO_RECORD_STOP";
            case ClientAction.GROUP_JOIN:
                return "GROUP_JOIN";
            case ClientAction.GROUP_EXIT:
                return "GROUP_EXIT";
            case ClientAction.GROUP_LIST:
                return "GROUP_LIST";
            case ClientAction.GROUP_CREATE:
                return "GROUP_CREATE";
            case ClientAction.LOGIN:
                return "LOGIN";
            case ClientAction.GROUP_DISSOLVE:
                return "GROUP_DISSOLVE";
            case ControllerMsg.GROUP_CREATE_ACK:
                return "GROUP_CREATE_ACK";
            case ControllerMsg.GROUP_DISSOLUTION_RCV:
                return "GROUP_DISSOLUTION_RCV";
            case ControllerMsg.GROUP_DETAIL:
                return "GROUP_DETAIL";
            case ControllerMsg.GROUP_DETAIL_ACK:
                return "GROUP_DETAIL_ACK";
            case ClientAction.LOG_OUT:
                return "LOG_OUT";
            case ClientAction.RECONNECT_DISSOLVE:
                return "RECONNECT_DISSOLVE";
            default:
                break;
        }
        // For example, getMsgName(999) returns "~~~~Unrecognized Message~~~~~~~ value=999".
        return "~~~~Unrecognized Message~~~~~~~ value=" + msg;
    }
}
