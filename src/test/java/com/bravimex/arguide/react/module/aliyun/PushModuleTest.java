/*
 * Robolectric tests of PushModule as a fresh ReactHost hands it out. They cover the cloud channel
 * setup, and the account and tag calls that answer through JS callbacks. They also cover the
 * notification that loadNotification returns until it is marked processed, and push broadcasts
 * that become JS emits or the loaded notification. Every answer is collected by a callback into a
 * list and then checked by index.
 */
package com.bravimex.arguide.react.module.aliyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bravimex.arguide.example.ReactHost;
import com.bravimex.arguide.react.module.aliyun.module.PushModule;
import com.bravimex.arguide.react.module.aliyun.module.PushSp;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushModuleTest {

    @Test
    public void cloudChannelStartsOnceThenBindsAccountsAndTags() throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        PushModule push = new ReactHost(RuntimeEnvironment.getApplication()).module("PushModule");
        List<Object> answers = new ArrayList<>();

        // Called twice: after both calls the notification channel must exist, and the module must
        // have logged that the cloud channel is initialized.
        push.initCloudChannel();
        push.initCloudChannel();
        assertNotNull(((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("aliyun-bravimex"));
        assertTrue(ShadowLog.getLogsForTag("PushModule").stream().anyMatch(log -> log.msg.equals("CloudChannel has initialized")));

        push.getDeviceId(args -> answers.add(args[0]));
        assertTrue(((String) answers.get(0)).length() > 0);
        push.bindAccount("guide-7", args -> answers.add(args[0]));
        push.addTag("vip", args -> answers.add(args[0]));
        push.deleteTag("vip", args -> answers.add(args[0]));
        push.deleteTag("vip", args -> answers.add(args[0]));
        push.unbindAccount(args -> answers.add(args[0]));
        push.unbindAccount(args -> answers.add(args[0]));
        // By index, answers holds: 0 the device id, 1 bind, 2 add tag, 3 first delete, 4 a second
        // delete of the same tag, 5 first unbind, 6 a second unbind. Only the repeated delete and
        // unbind are expected to fail.
        assertEquals(List.of("bind account success", "add tag success", "delete tag success"), answers.subList(1, 4));
        // The answer itself is the assertion message, so a failure shows the text the callback
        // got.
        assertTrue((String) answers.get(4), ((String) answers.get(4)).startsWith("delete tag failed. errorCode:"));
        assertEquals("unbind account success", answers.get(5));
        assertTrue(((String) answers.get(6)).startsWith("unbind account failed."));
    }

    @Test
    public void notificationIsLoadedUntilProcessed() throws Exception {
        PushModule push = new ReactHost(RuntimeEnvironment.getApplication()).module("PushModule");
        List<ReadableMap> loaded = new ArrayList<>();
        // With nothing saved, the callback still gets a map, an empty one.
        push.loadNotification(args -> loaded.add((ReadableMap) args[0]));
        assertEquals(0, loaded.get(0).toHashMap().size());

        // PushSp.saveData stores the fields the next loadNotification hands out.
        PushSp.saveData(Map.of("title", "Tour starts", "tourId", "42"));
        push.loadNotification(args -> loaded.add((ReadableMap) args[0]));
        assertEquals("Tour starts", loaded.get(1).getString("title"));

        // Marking the notification processed clears it, so the third load, at index 2, is empty
        // again.
        push.processedNotification();
        push.loadNotification(args -> loaded.add((ReadableMap) args[0]));
        assertEquals(0, loaded.get(2).toHashMap().size());
    }

    @Test
    public void pushesBroadcastToTheReceiverReachJsAndAnOpenedOneIsLoaded() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ReactHost host = new ReactHost(application);
        PushModule push = host.module("PushModule");
        // As the SDK delivers them: broadcasts to the receiver that the manifest declares.
        application.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("type", "notification")
                .putExtra("title", "Hall B opens").putExtra("summary", "At two").putExtra("extraMap", "{\"hall\":\"B\"}"));
        application.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("type", "message")
                .putExtra("title", "Bus").putExtra("content", "Leaves at five"));
        application.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED")
                .putExtra("title", "Gift shop").putExtra("summary", "10% off").putExtra("extraMap", "{\"tourId\":\"42\"}"));
        // sendBroadcast only queues delivery on the main looper; idling it runs the manifest's
        // receiver before the emits are read.
        ShadowLooper.idleMainLooper();

        List<ReactHost.JsCall> events = host.calls("emit");
        // Only the two RECEIVE broadcasts reach JS, in order, each event name chosen by its type
        // extra. The opened notification emits nothing.
        assertEquals(List.of("ON_RECEIVED_NOTIFICATION", "ON_RECEIVED_MESSAGE"), events.stream().map(call -> call.args.get(0)).toList());
        // A notification sends title, summary and, under extras, its extraMap JSON parsed into a
        // map. A message sends title and content instead.
        assertEquals(Map.of("title", "Hall B opens", "summary", "At two", "extras", Map.of("hall", "B")),
                ((ReadableMap) events.get(0).args.get(1)).toHashMap());
        assertEquals(Map.of("title", "Bus", "content", "Leaves at five"), ((ReadableMap) events.get(1).args.get(1)).toHashMap());
        List<ReadableMap> loaded = new ArrayList<>();
        push.loadNotification(args -> loaded.add((ReadableMap) args[0]));
        // The opened notification is what loadNotification returns, in the same title, summary and
        // extras form.
        assertEquals(Map.of("title", "Gift shop", "summary", "10% off", "extras", Map.of("tourId", "42")), loaded.get(0).toHashMap());
    }
}
