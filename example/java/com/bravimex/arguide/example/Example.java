/*
 * Runs the app's start under Robolectric and calls five of ReactBridge's modules the way JS would.
 * ReactHost is built first, and an activity is resumed before any module call. Each promise-based
 * call goes through a CompletableFuture, so get() blocks until the module resolves or rejects.
 * Results are printed as "call -> result", ending with every JavaScriptModule call the host
 * recorded.
 */
package com.bravimex.arguide.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;

import com.bravimex.arguide.react.module.ar.ArManagerModule;
import com.bravimex.arguide.react.module.picture.PictureModule;
import com.gartavel.base.react.LoadingModule;
import com.gartavel.base.react.notification.NotificationModule;
import com.ixralio.lib.react.module.share.ShareModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import cn.easyar.ImageTarget;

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
        // Robolectric has already created this from the manifest, so it is MainApplication, which
        // ReactHost casts to ReactApplication to read its packages.
        Application application = RuntimeEnvironment.getApplication();
        print("application", application.getClass().getName());
        // Keeps only ReactBridge's modules and view managers, keyed by the name each one reports.
        ReactHost host = new ReactHost(application);
        print("native modules", String.join(", ", host.modules.keySet()));
        print("view managers", String.join(", ", host.viewManagers.keySet()));

        // Gives the React context a current activity before the module calls, and the share call
        // below reads what this activity started.
        Activity activity = host.resumeActivity();

        // module() is an unchecked map lookup, so an unknown name yields null, and a module of
        // another class fails with ClassCastException at this assignment.
        LoadingModule loading = host.module("LoadingModule");
        loading.show(true, "#FF0000", "Loading the tour");
        // getLatestDialog is null if show opened no dialog, and then this line would throw.
        print("LoadingModule.show(true, \"#FF0000\", \"Loading the tour\")",
                "dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        loading.dismiss();
        // Reads the same latest dialog again, now expected to report false.
        print("LoadingModule.dismiss()", "dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

        NotificationModule notification = host.module("NotificationModule");
        notification.sendNotify(7, "Tour", "The guide is waiting at gate 3");
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        // Counts the notifications that Robolectric's notification manager shadow holds as posted.
        print("NotificationModule.sendNotify(7, \"Tour\", ...)",
                "posted notifications: " + shadowOf(manager).size());

        // The AR module reads a target file, and a target in view becomes an event for JS.
        File targets = new File(application.getCacheDir(), "targets.json");
        // The same file is parsed twice: by setup, and by ImageTarget.setupAll below, whose first
        // target stands for the one in view.
        Files.write(targets.toPath(), "{\"images\":[{\"name\":\"hall\",\"uid\":\"u-1\",\"meta\":\"exhibit-1\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        ArManagerModule ar = host.module("ArManagerModule");
        CompletableFuture<Object> loaded = new CompletableFuture<>();
        ar.setup(targets.getPath(), ReactHost.promise(loaded));
        // If setup rejects instead, get() throws ExecutionException and the run stops here.
        print("ArManagerModule.setup(targets.json)", String.valueOf(loaded.get()));
        // Called directly, as GLManager's found listener would be on the GL thread; any event it
        // emits lands in host.jsCalls.
        ar.onTargetFound(ImageTarget.setupAll(targets.getPath(), 2).get(0));

        PictureModule picture = host.module("PictureModule");
        CompletableFuture<Object> compressed = new CompletableFuture<>();
        // An empty path is expected to reject: get() then throws ExecutionException whose cause is
        // the host's Rejection, and if it resolved instead, nothing is printed.
        picture.compress("", ReactHost.promise(compressed));
        try {
            compressed.get();
        } catch (ExecutionException e) {
            print("PictureModule.compress(\"\")", "rejected " + ((ReactHost.Rejection) e.getCause()).code);
        }

        // Looked up by the name the module reports, which differs from its class name.
        ShareModule share = host.module("SimpleShareModule");
        share.shareText("Share", "Meet at gate 3");
        // getNextStartedActivity is null if the share started nothing from this activity.
        print("SimpleShareModule.shareText(\"Share\", ...)", "started " + shadowOf(activity).getNextStartedActivity().getAction());

        // Each JsCall prints as module.method[args].
        print("events sent to JS", host.jsCalls.isEmpty() ? "none" : host.jsCalls.toString());
    }

    private static void print(String call, String result) {
        System.out.println(call + " -> " + result);
    }
}
