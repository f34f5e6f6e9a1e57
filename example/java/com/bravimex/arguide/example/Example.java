package com.bravimex.arguide.example;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.NativeModule;
import com.gartavel.base.react.LoadingModule;
import com.gartavel.base.react.notification.NotificationModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: Robolectric creates MainApplication from the manifest, then
 * {@link ReactHost} plays React Native's part and this calls a few of ReactBridge's modules the way
 * the JS side does, printing each call with its result and the events sent to JS.
 * Run: see README ("Start the example").
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        print("application", application.getClass().getName());
        ReactHost host = new ReactHost(application);
        print("native modules", String.join(", ", host.modules.keySet()));
        print("view managers", String.join(", ", host.viewManagers.keySet()));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.resume(activity);

        LoadingModule loading = host.module("LoadingModule");
        loading.show(true, "#FF0000", "Loading the tour");
        print("LoadingModule.show(true, \"#FF0000\", \"Loading the tour\")",
                "dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        loading.dismiss();
        print("LoadingModule.dismiss()", "dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

        NotificationModule notification = host.module("NotificationModule");
        notification.sendNotify(7, "Tour", "The guide is waiting at gate 3");
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        print("NotificationModule.sendNotify(7, \"Tour\", ...)",
                "posted notifications: " + shadowOf(manager).size());

        for (NativeModule module : host.modules.values()) {
            if (module.getName().equals("BuglyModule")) {
                ((com.bravimex.arguide.react.module.tencent.BuglyModule) module).initBugly();
                print("BuglyModule.initBugly()", "done");
            }
        }
        print("events sent to JS", host.jsCalls.isEmpty() ? "none" : host.jsCalls.toString());
    }

    private static void print(String call, String result) {
        System.out.println(call + " -> " + result);
    }
}
