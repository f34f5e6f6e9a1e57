/*
 * Receives callbacks from the push SDK. A received notification or message is turned into a
 * WritableMap and emitted at once through PushModule.sendEvent, under a different event name for
 * each. An opened notification is not emitted; its title, summary and parsed extras are stored
 * with PushSp.
 */
package com.bravimex.arguide.react.module.aliyun;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CPushMessage;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.bravimex.arguide.react.module.aliyun.module.PushModule;
import com.bravimex.arguide.react.module.aliyun.module.PushSp;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ixralio.lib.core.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's push receiver, which the push SDK calls: an arriving notification or message goes to
 * JS as an event; an opened notification is stored for PushModule.loadNotification until JS calls
 * processedNotification.
 */
public class PushMessageReceiver extends MessageReceiver {
    private static final String TAG = "PushMessageReceiver";

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "onNotification: " + title);
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("summary", summary);
        // makeNativeMap takes a Map of String to Object, so the String map is copied into a new
        // HashMap of that type.
        params.putMap("extras", Arguments.makeNativeMap(new HashMap<>(extraMap)));
        PushModule.sendEvent(PushModule.ON_RECEIVED_NOTIFICATION, params);
    }

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        Log.i(TAG, "onMessage: " + message.getTitle());
        WritableMap params = Arguments.createMap();
        params.putString("title", message.getTitle());
        params.putString("content", message.getContent());
        // A message carries title and content only, with no summary or extras, unlike a
        // notification.
        PushModule.sendEvent(PushModule.ON_RECEIVED_MESSAGE, params);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.i(TAG, "onNotificationOpened: " + title);
        Map<String, Object> data = new HashMap<>();
        data.put("title", title);
        data.put("summary", summary);
        // Extras arrive here as a JSON string; a null or empty string gives an empty map, so the
        // stored data always has an extras map.
        data.put("extras", TextUtils.isEmpty(extraMap) ? new HashMap<>() : GsonUtil.getInstance().toObj(extraMap, Map.class));
        PushSp.saveData(data);
    }
}
