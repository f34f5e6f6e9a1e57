/*
 * Checks three bridge modules through a ReactHost whose activity is resumed before each test: the
 * loading dialog, notifications and crash reporting. The loading test covers replacing, default
 * text, dismissal, a bad colour and a call from another thread. The notification test covers which
 * calls post, the channel, and what each tap cancels and reopens. The last test checks that a
 * second start does not initialise again.
 */
package com.gartavel.base.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bravimex.arguide.example.ReactHost;
import com.bravimex.arguide.react.module.tencent.BuglyModule;
import com.gartavel.base.R;
import com.gartavel.base.react.notification.NotificationModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseModulesTest {
    private Application application;
    private ReactHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        host = new ReactHost(application);
        activity = host.resumeActivity();
    }

    @Test
    public void loadingDialogShowsTextReplacesAndDismisses() throws InterruptedException {
        LoadingModule loading = host.module("LoadingModule");
        loading.show(true, "#FF0000", "Loading the tour");
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertEquals("Loading the tour", ((TextView) first.findViewById(R.id.tv_load)).getText().toString());

        // A show while a dialog is up dismisses it and opens a new one, and empty text falls back
        // to R.string.loading.
        loading.show(false, "#00FF00", "");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals(application.getString(R.string.loading),
                ((TextView) second.findViewById(R.id.tv_load)).getText().toString());

        loading.dismiss();
        assertFalse(second.isShowing());
        // An unparseable colour makes show throw IllegalArgumentException on the calling thread.
        assertThrows(IllegalArgumentException.class, () -> loading.show(true, "not a colour", "x"));

        // From JS's native-modules thread, as RN calls: shown on the UI thread.
        Thread fromJs = new Thread(() -> loading.show(true, "#0000FF", "From JS"));
        fromJs.start();
        // join only waits for the call itself. Idling the main looper then runs what it handed to
        // the UI thread before the dialog is checked.
        fromJs.join();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notificationPostsOnItsChannelAndEachTapReopensTheLastActivity() throws Exception {
        NotificationModule notification = host.module("NotificationModule");
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty title and a null content each post nothing, so the manager still holds zero
        // notifications.
        notification.sendNotify(5, "", "no title");
        notification.sendNotify(6, "Tour", null);
        assertEquals(0, shadowOf(manager).size());

        notification.sendNotify(7, "Tour", "The guide is waiting");
        Notification posted = shadowOf(manager).getNotification(7);
        assertEquals("Bravimex_Notify", posted.getChannelId());
        assertEquals("Tour", shadowOf(posted).getContentTitle().toString());

        // Each notification's tap carries its own id: tapping the second cancels the second only.
        notification.sendNotify(8, "Audio guide", "Track 2 is ready");
        // Firing id 8's content intent and idling the looper cancels 8 alone, leaving 7 posted and
        // unchanged.
        shadowOf(manager).getNotification(8).contentIntent.send();
        shadowOf(application.getMainLooper()).idle();
        assertEquals(1, shadowOf(manager).size());
        assertEquals(posted, shadowOf(manager).getNotification(7));

        // Tapping 7 empties the manager and starts the class of the activity resumed in setUp.
        posted.contentIntent.send();
        shadowOf(application.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        Intent reopened = shadowOf(application).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), reopened.getComponent().getClassName());
    }

    @Test
    public void buglyStartsOncePerProcess() {
        BuglyModule bugly = host.module("BuglyModule");
        // Bugly's crash handler ends the process on an uncaught exception, which on a device is
        // the app's own; here the process runs the other tests too, so the handler is put back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        bugly.initBugly();
        bugly.initBugly();
        Thread.setDefaultUncaughtExceptionHandler(before);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BuglyModule");
        // Called twice, yet only one 'is initializing' log appears under the tag, and the tag's
        // last log reports the channel as initialised.
        assertEquals(1, logs.stream().filter(log -> log.msg.contains("is initializing")).count());
        assertEquals("CloudChannel has initialized", logs.get(logs.size() - 1).msg);
    }
}
