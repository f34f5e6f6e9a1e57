/*
 * Plain stand-in for Aliyun's push SDK (not served here): a custom notification style.
 */
package com.alibaba.sdk.android.push.notification;

public class BasicCustomPushNotification {
    private boolean buildWhenAppInForeground = true;

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        this.buildWhenAppInForeground = buildWhenAppInForeground;
    }
}
