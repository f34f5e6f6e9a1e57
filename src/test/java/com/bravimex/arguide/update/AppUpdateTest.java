/*
 * Exercises the AppUpdate singleton against LocalHttp, which serves canned bytes per path and
 * counts hits. Version answers that are not newer or are malformed produce no prompt. A newer one
 * prompts and downloads the archive into the external cache's update folder. The archive is
 * deleted when its signature differs from the installed app's and is handed to the installer when
 * it matches. Automatic checks stop after a capped number of prompts, while manual ones go on, and
 * MainActivity checks on start. Each test calls init with an activity before checking and drop()
 * at the end, because the instance is shared.
 */
package com.bravimex.arguide.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bravimex.arguide.LocalHttp;
import com.bravimex.arguide.MainActivity;
import com.bravimex.arguide.example.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        new ReactHost(application);
        // Installs the local responder that answerVersion and the archive answers below feed.
        LocalHttp.install();
    }

    /**
     * Answers are keyed by path alone, so the host part of the update URLs does not matter.
     */
    private static void answerVersion(String json) {
        LocalHttp.answer("/json/check_version", json.getBytes(StandardCharsets.UTF_8));
    }

    /** checkUpdate(true) shows the checking dialog until the answer is in. */
    private static void checkAndWait() throws InterruptedException {
        // Passing true makes a checking dialog appear at once, which is asserted to be showing.
        AppUpdate.getInstance().checkUpdate(true);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        // After the checking dialog closes, the 200 ms sleep and idle give any prompt posted from
        // the answer a chance to appear before it is looked for.
        ReactHost.await(() -> !checking.isShowing());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void olderVersionsAndMalformedAnswersShowNothing() throws Exception {
        AppUpdate.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        // Baseline alert; any new prompt would replace it as the latest and fail the identity
        // check.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Cases: version 6, which prompts nothing while 7 later does; a higher version with an
        // unusable URL; an empty list; and data that is not an object.
        for (String answer : new String[]{
                "{\"data\":{\"android\":[{\"version\":\"6\",\"update_url\":\"https://update.example/a.apk\"}]}}",
                "{\"data\":{\"android\":[{\"version\":\"9\",\"update_url\":\"not a url\"}]}}",
                "{\"data\":{\"android\":[]}}",
                "{\"data\":\"none\"}"}) {
            answerVersion(answer);
            checkAndWait();
            // The answer is used as the failure message, so a failure names the case.
            assertEquals(answer, before, ShadowAlertDialog.getLatestAlertDialog());
        }
        AppUpdate.getInstance().drop();
    }

    @Test
    public void newerVersionDownloadsAndOffersOnlyAnArchiveSignedLikeTheApp() throws Exception {
        answerVersion("{\"data\":{\"android\":[{\"version\":\"7\",\"update_url\":\"https://update.example/app/Bravimex.apk\"}]}}");
        // 300,000 zero bytes served as the archive; the final length check expects all of them on
        // disk.
        LocalHttp.answer("/app/Bravimex.apk", new byte[300_000]);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The download location the module is expected to use.
        File apk = new File(new File(activity.getExternalCacheDir(), "update"), AppUpdate.APK_NAME);
        PackageManager pm = application.getPackageManager();
        // Gives the installed app a known signature to compare archives against.
        shadowOf(pm).getInternalMutablePackageInfo(application.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        // Android's package parser is Robolectric's here: it is told what the archive holds.
        PackageInfo foreign = new PackageInfo();
        foreign.packageName = application.getPackageName();
        foreign.signatures = new Signature[]{new Signature("0d0e0f")};
        // Makes the archive at that path report a different signature, so the first download must
        // be rejected.
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), foreign);

        AppUpdate.getInstance().init(activity);
        // false skips the checking dialog and goes straight to the prompt.
        AppUpdate.getInstance().checkUpdate(false);
        ReactHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button starts the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReactHost.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected archive is deleted and no installer activity starts.
        assertFalse(apk.exists());
        assertNull(shadowOf(application).getNextStartedActivity());

        // A later prompt downloads again; signed like the app, the archive goes to the installer.
        PackageInfo same = new PackageInfo();
        same.packageName = application.getPackageName();
        same.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), same);
        // Kept so the wait below can tell the new prompt from this one by identity.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        AppUpdate.getInstance().autoCheckUpdate();
        ReactHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The array lets the lambda store the started intent while it polls for one.
        ReactHost.await(() -> (install[0] = shadowOf(application).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The installer receives a content URI rather than a file path.
        assertEquals("content://com.bravimex.arguide.core.provider/update/Bravimex.apk", install[0].getData().toString());
        assertEquals(300_000, apk.length());

        // Automatic checks stop once three prompts have been shown (this process may have shown
        // some before); a check asked for by hand still runs.
        int asked = 0;
        // Each round records the hit count, triggers an automatic check and waits 300 ms. An
        // unchanged count means no request was made and the loop stops; otherwise it waits for the
        // new prompt. If all three rounds make requests, asked reaches 3 and the assertion fails.
        for (; asked < 3; asked++) {
            int before = LocalHttp.hits("/json/check_version");
            AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
            AppUpdate.getInstance().autoCheckUpdate();
            Thread.sleep(300);
            if (LocalHttp.hits("/json/check_version") == before) break;
            ReactHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
        }
        assertTrue(asked < 3);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // A manual check after the cap must still reach the server and show a new prompt.
        AppUpdate.getInstance().checkUpdate(false);
        ReactHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
        AppUpdate.getInstance().drop();
    }

    @Test
    public void mainActivityChecksOnStart() throws Exception {
        answerVersion("{\"data\":{\"android\":[{\"version\":\"7\",\"update_url\":\"https://update.example/app/Bravimex.apk\"}]}}");
        // setup() runs the activity through create, start and resume, which is when the check
        // should fire.
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("APP 更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
