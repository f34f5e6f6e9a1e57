/*
 * Integer codes for client requests; ControllerMsg.getMsgName names each one, and none collides
 * with a ControllerMsg code.
 */
package com.norvador.aduio.service.core.connect;

public interface ClientAction {
    int QUIT = 100;
    int DATA_SEND = 202;
    int DATA_RECEIVED = 203;
    int LOGIN = 501;
    int AUDIO_RECORD_START = 503;
    int AUDIO_RECORD_STOP = 504;
    int GROUP_JOIN = 505;
    int GROUP_EXIT = 506;
    int GROUP_CREATE = 507;
    int GROUP_LIST = 508;
    int GROUP_DISSOLVE = 509;
    int LOG_OUT = 511;
    int RECONNECT_DISSOLVE = 512;
}
