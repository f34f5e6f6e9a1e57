/*
 * Runnable that, when run, acts only if the session still has a ping without reply: it logs the
 * timeout, passes DATA_TIMEOUT to a static call on a, sets the heartbeat reason to "ping time
 * out", then calls b() on the session.
 */
package anet.channel.c;

import anet.channel.entity.EventType;

/**
 * 发送ping消息超时定时任务
 *
 * @see a#b()
 *
 */
final class PingTimeoutTask implements Runnable {
    final a session;

    PingTimeoutTask(a session) {
        this.session = session;
    }

    @Override
    public void run() {

        /** ping超时 */
        if (session.pingUnRcv) {
            anet.channel.util.a.d("awcn.TnetSpdySession", "send msg time out!", session.sendInfo, "pingUnRcv:", session.pingUnRcv);
            try {
                a.access$3400(session, EventType.DATA_TIMEOUT);
                if (session.heartbeatStatus != null) { /** 更新状态 */
                    session.heartbeatStatus.reason = "ping time out";
                }
                session.b();
            } catch (Exception dataException) {
                // Any exception from this handling is printed and swallowed, so run() returns
                // normally.
                dataException.printStackTrace();
            }
        }
    }
}
