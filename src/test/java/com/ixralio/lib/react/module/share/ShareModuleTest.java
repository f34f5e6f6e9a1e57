/*
 * Checks the share module: text and images sent through the system chooser, and a view screenshot
 * saved and shared through the file provider. It also checks that an image from the app's files
 * folder is given out as a readable content URI, and that mini program sharing to WeChat works
 * with and without a usable thumbnail. setUp creates the host and module without an activity, so
 * each test resumes one itself and the first shareText call runs with none. chosen() takes the
 * next chooser the activity started and returns the SEND intent inside it.
 */
package com.ixralio.lib.react.module.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.bravimex.arguide.LocalHttp;
import com.bravimex.arguide.example.ReactHost;
import com.bravimex.arguide.react.module.wechat.WeChatLibModule;
import com.bravimex.arguide.wxapi.WXEntryActivity;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Native graphics gives the screenshot real pixels to compress, which the file length check relies
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareModuleTest {
    private Application application;
    private ReactHost host;
    private ShareModule share;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        host = new ReactHost(application);
        share = host.module("SimpleShareModule");
    }

    private Activity resume() {
        Activity activity = host.resumeActivity();
        return activity;
    }

    /** The SEND intent inside the chooser the activity started. */
    private static Intent chosen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next share
        // in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void textGoesToAChooserOnlyWithAnActivityAndText() {
        // Called before any activity is resumed. Together with the null check below, it shows that
        // neither this call nor the empty text starts anything.
        share.shareText("Share", "Meet at gate 3");
        Activity activity = resume();
        share.shareText("Share", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        share.shareText("Share", "Meet at gate 3");
        Intent send = chosen(activity);
        assertEquals("Meet at gate 3", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void localImageAndViewScreenshotGoOutThroughTheFileProvider() throws Exception {
        Activity activity = resume();
        File picture = new File(new File(application.getExternalCacheDir(), "share"), "poster.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image source is a file URI in a one-element array of uri maps.
        share.shareImage("Share", JavaOnlyArray.of(JavaOnlyMap.of("uri", Uri.fromFile(picture).toString())));
        Intent image = chosen(activity);
        assertEquals("image/*", image.getType());
        // The file in the external share cache comes out as a content URI under the provider
        // authority, with share/poster.png as its path.
        assertEquals(Uri.parse("content://com.bravimex.arguide.core.provider/share/poster.png"),
                image.getParcelableExtra(Intent.EXTRA_STREAM));

        View poster = new View(activity);
        poster.setBackgroundColor(Color.BLUE);
        // The native id tag is how the module finds the view by the name passed to
        // shareViewScreenshots.
        poster.setTag(com.facebook.react.R.id.view_tag_native_id, "poster-view");
        FrameLayout root = new FrameLayout(activity);
        root.addView(poster, new FrameLayout.LayoutParams(60, 40));
        activity.setContentView(root);
        // Layout gives the poster its 60 by 40 size, so there is something to capture.
        root.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 200, 200);
        share.shareViewScreenshots("poster-view", "Share", "shot.jpg", 80);
        Intent shot = chosen(activity);
        assertEquals(Uri.parse("content://com.bravimex.arguide.core.provider/share/shot.jpg"),
                shot.getParcelableExtra(Intent.EXTRA_STREAM));
        File file = new File(new File(application.getExternalCacheDir(), "share"), "shot.jpg");
        // The screenshot is written into the same share folder under the given file name.
        assertTrue(file.length() > 0);
    }

    @Test
    public void imageInTheAppsFilesFolderIsSharedAsAContentUriThatReadsBack() throws Exception {
        Activity activity = resume();
        // The files folder lies outside the share cache, and the five bytes written are not an
        // image.
        File picture = new File(new File(application.getFilesDir(), "tour-photos"), "inside.png");
        picture.getParentFile().mkdirs();
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        share.shareImage("Share", JavaOnlyArray.of(JavaOnlyMap.of("uri", Uri.fromFile(picture).toString())));
        Uri shared = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        try (InputStream in = application.getContentResolver().openInputStream(shared)) {
            // Reading the URI back yields the exact bytes, so the file is shared as it is, not
            // re-encoded.
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Shares the tour's mini program with this thumbnail, the WeChat app being installed. */
    private void shareMiniProgram(JavaOnlyArray thumb) throws Exception {
        // The WeChat app, as the package manager knows it.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is registered before sharing, so the module finds the app present.
        shadowOf(application.getPackageManager()).installPackage(weChat);
        share.shareToWx("wx0123456789", "secret", SendMessageToWX.Req.WXSceneSession, JavaOnlyMap.of(
                "wxMediaMessage", JavaOnlyMap.of("title", "Museum tour", "description", "Hall A", "thumb", thumb),
                "wxMediaObject", JavaOnlyMap.of("id", "gh_tour", "type", 0, "webPageUrl", "https://example.com/tour", "path", "pages/tour")));
    }

    @Test
    public void miniProgramGoesToWeChatAndItsAnswerToJs() throws Exception {
        resume();
        shareMiniProgram(JavaOnlyArray.of());
        // The intent goes to the app's package and carries the title, the mini program id as
        // username, and a thumbnail. The thumbnail is non-empty even though the thumb array is
        // empty.
        Intent toWeChat = shadowOf(application).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("Museum tour", toWeChat.getStringExtra("_wxobject_title"));
        assertEquals("gh_tour", toWeChat.getStringExtra("_wxminiprogram_username"));
        assertTrue(toWeChat.getByteArrayExtra("_wxobject_thumbdata").length > 0);

        // WeChat's answer: an intent it did not sign is refused; the handler's response reaches JS.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 2)).setup();
        assertTrue(host.calls("emit").isEmpty());
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        resp.errStr = "cancelled";
        ((WeChatLibModule) host.module("WeChatLibModule")).onResp(resp);
        ReadableMap event = (ReadableMap) host.calls("emit").get(0).args.get(1);
        assertEquals(2, event.getInt("type"));
        assertEquals(-2, event.getInt("errCode"));
        assertEquals("cancelled", event.getString("errStr"));
    }

    @Test
    public void miniProgramIsSharedWithoutAThumbnailThatCannotBeLoaded() throws Exception {
        resume();
        LocalHttp.install();
        // Two thumbnails that fail to load: a path LocalHttp has no answer for, and a res: URI
        // whose rest is not a number.
        for (String thumb : new String[]{"https://lib.example/share/missing.png", "res:/not-a-number"}) {
            shareMiniProgram(JavaOnlyArray.of(JavaOnlyMap.of("uri", thumb)));
            // The start is awaited rather than checked at once. peek leaves it for the assertion,
            // whose get removes it before the next round.
            ReactHost.await(() -> shadowOf(application).peekNextStartedActivity() != null);
            // The thumbnail URI is the failure message, naming the case that broke.
            assertEquals(thumb, "Museum tour", shadowOf(application).getNextStartedActivity().getStringExtra("_wxobject_title"));
        }
    }
}
