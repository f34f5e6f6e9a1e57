/*
 * Lets React Native JavaScript post system notifications. The constructor fetches the
 * NotificationManager once and, on Android 8.0 and later, registers the channel that every
 * notification then uses. sendNotify builds a notification whose tap sends a broadcast to
 * NotificationBroadcastReceiver, which cancels it by the same id. Without a NotificationManager,
 * sendNotify does nothing.
 */
package com.gartavel.base.react.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.gartavel.base.R;
import com.ixralio.lib.core.utils.TextUtil;

@ReactModule(name = NotificationModule.NAME)
public class NotificationModule extends ReactContextBaseJavaModule {

    static final String NAME = "NotificationModule";

    private final NotificationManager notificationManager;

    /**
     * Channel id shared by the channel created in the constructor and by every builder on Android
     * 8.0 and later.
     */
    private static final String CHANNEL_ID = "Bravimex_Notify";

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        notificationManager = (NotificationManager)this.getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (API 26); on older versions the importance, lights
        // and vibration are not set here.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel
                    (CHANNEL_ID, "Notify", NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("Notification");
            //开启指示灯，如果设备有的话。
            notificationChannel.enableLights(true);
            //设置指示灯颜色
            notificationChannel.setLightColor(Color.WHITE);
            //开启震动
            notificationChannel.enableVibration(true);

            // Creating a channel whose id already exists does not reset its settings, so a second
            // module instance leaves user changes to the channel in place.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @ReactMethod
    public void sendNotify(int id, String title, String content) {
        if (notificationManager == null) return;
        // Returns without posting when TextUtil.isEmpty reports the title and content as empty.
        if (TextUtil.isEmpty(title, content)) return;
        Notification.Builder builder;
        // The channel-less constructor is used only below Android 8.0, where channels do not
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this.getReactApplicationContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this.getReactApplicationContext());
        }
        Intent intent = new Intent(this.getReactApplicationContext(), NotificationBroadcastReceiver.class);
        intent.setAction(NotificationBroadcastReceiver.ACTION_CLICK);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // The notification's id is the request code, so each notification gets its own
        // PendingIntent (Android ignores the extras when matching); FLAG_ONE_SHOT makes each usable once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this.getReactApplicationContext(), id, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .build();
        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(id, notification);
    }

    @Override
    public String getName() {
        return NAME;
    }

}
