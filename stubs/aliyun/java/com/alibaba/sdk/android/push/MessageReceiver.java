/*
 * Plain stand-in for Aliyun's push SDK (not served here; its service is a cloud): the base of the
 * app's push receiver, with the members that the receiver overrides. The SDK delivers a push as a
 * broadcast to the receiver declared in the manifest; onReceive turns it into the matching call:
 * RECEIVE with type "notification" (title, summary, extraMap as a JSON object) or "message"
 * (title, content), and NOTIFICATION_OPENED (title, summary, extraMap as JSON text).
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    private static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    private static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String extraMap = intent.getStringExtra("extraMap");
        if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, title, intent.getStringExtra("summary"), extraMap);
        } else if (ACTION_RECEIVE.equals(intent.getAction()) && "message".equals(intent.getStringExtra("type"))) {
            onMessage(context, new CPushMessage(title, intent.getStringExtra("content")));
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            Map<String, String> extras = new HashMap<>();
            try {
                JSONObject json = new JSONObject(TextUtils.isEmpty(extraMap) ? "{}" : extraMap);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    extras.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                return;
            }
            onNotification(context, title, intent.getStringExtra("summary"), extras);
        }
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);
}
