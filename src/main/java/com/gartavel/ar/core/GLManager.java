package com.gartavel.ar.core;

import android.opengl.GLES20;
import android.util.Log;

import com.gartavel.ar.core.render.RenderParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.easyar.CameraDevice;
import cn.easyar.DelayedCallbackScheduler;
import cn.easyar.ImageTracker;
import cn.easyar.Target;

/**
 * Drives the AR engine from a GLSurfaceView's renderer (GL thread): opens and starts the camera
 * and the trackers, and on each frame asks the trackers for the target in view, telling the found
 * listener of it and the lose listener once it is gone. It keeps the video to render over each
 * target (by target id).
 * <p>
 * Drawing the camera image and each target's video over it is a GL renderer's work (a video
 * texture over the tracked target); that renderer is not rebuilt here. In its place, {@link #render}
 * finds the found target's render param and logs it.
 */
public class GLManager {
    private static final String TAG = "GLManager";

    protected List<ImageTracker> trackers = new ArrayList<>();
    final Map<String, RenderParam> renderParams = new HashMap<>();
    private final DelayedCallbackScheduler scheduler = new DelayedCallbackScheduler();
    private CameraDevice camera;
    /**
     * True by default: pending engine callbacks run before each frame is tracked.
     */
    private boolean schedulerFirst = true;
    private OnTargetFoundListener onTargetFoundListener;
    private OnTargetLoseListener onTargetLoseListener;
    private Target tracked;

    /**
     * Whether the engine's pending callbacks run before a frame is tracked (true) or after it.
     */
    public void setSchedulerFirst(boolean schedulerFirst) {
        this.schedulerFirst = schedulerFirst;
    }

    public boolean openCamera() {
        camera = new CameraDevice();
        // Camera index 0; on failure the camera is closed and nulled, so start and drop skip it.
        if (!camera.openWithIndex(0)) {
            camera.close();
            camera = null;
            return false;
        }
        return true;
    }

    public void init() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    public void addTracker(ImageTracker tracker) {
        // A null tracker is ignored.
        if (tracker != null && trackers != null) trackers.add(tracker);
    }

    public void start() {
        if (camera != null) camera.start();
        for (ImageTracker tracker : trackers) {
            tracker.start();
        }
    }

    public void sizeChange(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
    }

    public void render(int rotation) {
        if (schedulerFirst) runCallbacks();
        // Clears colour and depth each frame, so nothing drawn earlier stays on screen.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Target found = null;
        if (trackers != null) {
            for (ImageTracker tracker : trackers) {
                List<Target> targets = tracker.trackedTargets();
                // The first tracker with a target wins, and only its first target is taken; a
                // second target in view is not reported.
                if (!targets.isEmpty()) {
                    found = targets.get(0);
                    break;
                }
            }
        }
        if (found != null) {
            tracked = found;
            // Called on every frame the target is in view, not only when it first appears.
            if (onTargetFoundListener != null) onTargetFoundListener.onTargetFound(found);
            // Params are looked up by the target's uid, so a param's targetId must equal that uid.
            RenderParam param = renderParams.get(found.uid());
            if (param != null) Log.d(TAG, "render " + param.type + " " + param.path + " at " + rotation);
        } else if (tracked != null) {
            tracked = null;
            if (onTargetLoseListener != null) onTargetLoseListener.onTargetLose();
        }
        if (!schedulerFirst) runCallbacks();
    }

    private void runCallbacks() {
        // Drains every pending callback before returning.
        while (scheduler.runOne()) {
            Log.v(TAG, "ran an engine callback");
        }
    }

    public void drop() {
        if (trackers != null) {
            for (ImageTracker tracker : trackers) {
                tracker.stop();
            }
            // Cleared, so a start after drop starts no tracker until new ones are added.
            trackers.clear();
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        renderParams.clear();
        // Reset, so no lose event follows a drop.
        tracked = null;
    }

    public void setOnTargetFoundListener(OnTargetFoundListener listener) {
        this.onTargetFoundListener = listener;
    }

    public void setOnTargetLoseListener(OnTargetLoseListener listener) {
        this.onTargetLoseListener = listener;
    }

    public void addVideoRenderParam(RenderParam param) {
        // A second param for the same targetId replaces the first.
        renderParams.put(param.targetId, param);
    }
}
