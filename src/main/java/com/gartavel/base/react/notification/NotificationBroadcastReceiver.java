/*
 * Handles taps on notifications posted by NotificationModule, whose PendingIntent broadcasts
 * ACTION_CLICK with the notification's id, title and content as extras. On that action it reopens
 * the last tracked activity and cancels the notification by id.
 */
package com.gartavel.base.react.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.core.manager.activity.ActivityManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationBroadcast";

    public static String ACTION_CLICK = "ACTION_CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String action;
        // Without a NotificationManager or an action, the broadcast is ignored; an absent id extra
        // reads as 0.
        if (notificationManager == null || (action = intent.getAction()) == null) return;
        int id = intent.getIntExtra("id", 0);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        Log.d(TAG, "onReceive id: " + id + " title: " + title + " content: " + content);

        if (action.equals(ACTION_CLICK)) {
            Activity activity = ActivityManager.getInstance().getLastActivity();
            if (activity != null) {
                // Only the activity's class is taken; CoreProvider starts a new intent for it that
                // carries no extras.
                Intent activityIntent = new Intent(context, activity.getClass());
                CoreProvider.startActivity(activityIntent);
            }
            notificationManager.cancel(id);
        }

    }
}
