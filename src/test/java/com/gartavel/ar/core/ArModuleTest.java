/*
 * Drives the AR bridge module and its two native views through a ReactHost, which resumes an
 * activity and hands out modules and view managers by name. setUp builds a fresh host, activity
 * and module before each test, and setup(path) turns the module's promise-based setup into a
 * blocking call that returns the resolved targets. One test loads targets from a JSON file. One
 * reports found and lost targets by hand and checks the JS events, touch handling and video
 * parameters. One lays out scan views and samples the pixels they draw.
 */
package com.gartavel.ar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bravimex.arguide.example.ReactHost;
import com.bravimex.arguide.react.module.ar.ArManagerModule;
import com.bravimex.arguide.react.module.ar.ArScanView;
import com.bravimex.arguide.react.module.ar.ArView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ViewManager;
import com.gartavel.ar.core.render.RenderType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import cn.easyar.ImageTarget;

/**
 * Native graphics mode makes Canvas draw real pixels into bitmaps, which the pixel checks in the
 * scan view test read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArModuleTest {
    private Application application;
    private ReactHost host;
    private ArManagerModule module;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        host = new ReactHost(application);
        activity = host.resumeActivity();
        module = host.module("ArManagerModule");
    }

    /**
     * Writes a two-entry target list to targets.json in the cache dir, replacing any earlier copy,
     * and returns the file. Entry 0 is hall (uid u-1, meta exhibit-1) and entry 1 is gate (uid
     * u-2, meta exhibit-2).
     */
    private File targetFile() throws Exception {
        File file = new File(application.getCacheDir(), "targets.json");
        Files.write(file.toPath(), ("{\"images\":[{\"image\":\"hall.jpg\",\"name\":\"hall\",\"uid\":\"u-1\",\"meta\":\"exhibit-1\"},"
                + "{\"image\":\"gate.jpg\",\"name\":\"gate\",\"uid\":\"u-2\",\"meta\":\"exhibit-2\"}]}").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Completes the future when the module resolves its promise and waits at most five seconds, so
     * a setup that never settles fails with a TimeoutException. The cast expects the resolved
     * value to be a ReadableArray.
     */
    private ReadableArray setup(String path) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        module.setup(path, ReactHost.promise(result));
        return (ReadableArray) result.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void setupResolvesTheFilesTargetsThenTheTrackersOnes() throws Exception {
        // The licence check refuses the key; the module logs it and goes on.
        module.arEngineInit();
        assertTrue(ShadowLog.getLogsForTag("ArManagerModule").stream().anyMatch(log -> log.msg.contains("initialize error")));

        String path = targetFile().getPath();
        ReadableArray first = setup(path);
        assertEquals(2, first.size());
        assertEquals("hall", first.getMap(0).getString("name"));
        assertEquals("exhibit-2", first.getMap(1).getString("meta"));
        assertEquals("u-2", first.getMap(1).getString("uid"));
        ReadableArray second = setup("/no/such/file.json");
        // A path that does not exist still resolves. toArrayList compares contents, so the second
        // call must give the same targets the first one loaded.
        assertEquals(first.toArrayList(), second.toArrayList());
    }

    @Test
    public void targetsInViewGiveEventsAndTheViewGetsVideoParams() throws Exception {
        setup(targetFile().getPath());
        ViewManager<ArView, ?> manager = host.viewManager("ArView");
        ArView view = manager.createView(31, host.themedContext(), null, null, null);
        // GLManager sits in this test's package, which is how renderParams can be read directly
        // further down.
        GLManager glManager = view.getGLManager();

        // The engine recognises nothing here: the test reports what GLManager would.
        ImageTarget hall = ImageTarget.setupAll(targetFile().getPath(), 2).get(0);
        // The first target built from the same JSON is hall, as the exhibit-1 resourceId checked
        // below confirms. Reporting it twice in a row emits a single ON_TARGET_FOUND.
        module.onTargetFound(hall);
        module.onTargetFound(hall);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // While a target is found, a touch is consumed and emits ON_CLICK carrying that target's
        // meta as resourceId.
        assertTrue(view.dispatchTouchEvent(down));
        module.onTargetLose();
        // After the loss the same event is not consumed and emits nothing. A later find emits
        // again, so repeats are held back only until a loss.
        assertFalse(view.dispatchTouchEvent(down));
        module.onTargetFound(hall);
        List<ReactHost.JsCall> events = host.calls("emit");
        // Each call's first argument is the event name.
        assertEquals(List.of("ON_TARGET_FOUND", "ON_CLICK", "ON_TARGET_FOUND"),
                events.stream().map(call -> call.args.get(0)).toList());
        assertEquals("exhibit-1", ((ReadableMap) events.get(1).args.get(1)).getString("resourceId"));

        module.addVideoRenderParam("u-1", "VIDEO", "/sdcard/hall.mp4");
        module.addVideoRenderParam("", "VIDEO", "/sdcard/none.mp4");
        module.addVideoRenderParam("u-2", "TRANSPARENT_VIDEO", "");
        // Of the three calls only u-1 is kept: the one with an empty uid and the one with an empty
        // path add nothing. The type string maps to RenderType.VIDEO.
        assertEquals(1, glManager.renderParams.size());
        assertEquals(RenderType.VIDEO, glManager.renderParams.get("u-1").type);
        assertEquals("/sdcard/hall.mp4", glManager.renderParams.get("u-1").path);

        // A frame with the stand-in engine, which recognises nothing: no new event.
        assertTrue(glManager.openCamera());
        glManager.start();
        glManager.render(0);
        assertEquals(3, host.calls("emit").size());

        // Put on screen, taken off and put back, as a re-added screen does: it keeps its renderer.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(view);
        root.removeView(view);
        root.addView(view);
        // Nothing is asserted here: the add, remove, re-add and drop must simply run without
        // throwing.
        manager.onDropViewInstance(view);
    }

    @Test
    public void scanViewTakesItsPropsAndDrawsTheFrameAndTheLine() throws Exception {
        ViewManager<ArScanView, ?> manager = host.viewManager("ArScanView");
        ArScanView view = manager.createView(41, host.themedContext(), null, null, null);
        // Beside it, one as wide as the line's image (24 px), which needs no scaling.
        ArScanView narrow = manager.createView(42, host.themedContext(), null, null, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 400));
        root.addView(narrow, new FrameLayout.LayoutParams(24, 400));
        activity.setContentView(root);
        // boundColor #00FF00 parses to Color.GREEN. scanLine and background are image sources in
        // the array-of-uri-maps shape that React Native passes.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "boundColor", "#00FF00", "boundWidth", 6.0,
                "scanLine", JavaOnlyArray.of(JavaOnlyMap.of("uri", "ic_correct")),
                "background", JavaOnlyArray.of(JavaOnlyMap.of("uri", "ic_empty")))));
        manager.updateProperties(narrow, new ReactStylesDiffMap(JavaOnlyMap.of(
                "scanLine", JavaOnlyArray.of(JavaOnlyMap.of("uri", "ic_correct")))));
        // Measuring the root exactly at 300 by 400 and laying it out gives each view the size from
        // its LayoutParams: 300 by 400 and 24 by 400.
        root.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 300, 400);
        // Runs what the views posted to the main looper during updates and layout before anything
        // is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        assertEquals(Color.GREEN, view.getBoundColor());
        assertNotNull(view.getScanLine());
        assertEquals(300, view.getScanLine().getWidth());
        assertNotNull(view.getBackground());
        Bitmap drawn = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The hexagon's top vertex lies on the frame's stroke; its corner outside stays clear.
        assertEquals(Color.GREEN, drawn.getPixel(150, (int) (24 * application.getResources().getDisplayMetrics().density) + 1));
        // The top-left corner must read opaque grey 0xffbdbdbd rather than the green stroke.
        assertEquals(0xffbdbdbd, drawn.getPixel(2, 2));
        // Checked before drawing: the 24 px view's line bitmap must still be usable, and drawing
        // it must not throw.
        assertFalse(narrow.getScanLine().isRecycled());
        narrow.draw(new Canvas(drawn));
    }
}
