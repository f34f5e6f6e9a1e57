/*
 * Plain stand-in for Aliyun's push SDK (not served here): keeps the custom notification styles by id.
 */
package com.alibaba.sdk.android.push.notification;

import java.util.HashMap;
import java.util.Map;

public class CustomNotificationBuilder {
    private static final CustomNotificationBuilder INSTANCE = new CustomNotificationBuilder();
    private final Map<Integer, BasicCustomPushNotification> styles = new HashMap<>();

    public static CustomNotificationBuilder getInstance() {
        return INSTANCE;
    }

    public boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        styles.put(id, notification);
        return true;
    }
}
