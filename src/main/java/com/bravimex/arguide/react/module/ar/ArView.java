/*
 * A GL view for the AR scene that takes its GLManager and trackers from its creator. It pauses and
 * resumes with both the React host and its own visibility on screen. A draw listener, active while
 * the view is attached, pauses and hides the view when any part of it is covered, and resumes and
 * shows it otherwise. The state field makes repeated pause or resume calls no-ops.
 */
package com.bravimex.arguide.react.module.ar;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;

import cn.easyar.ImageTracker;

import com.facebook.react.bridge.LifecycleEventListener;
import com.gartavel.ar.AbsGLView;
import com.gartavel.ar.core.GLManager;

import java.util.List;

public class ArView extends AbsGLView implements LifecycleEventListener {
    public static final int STATE_RESUME = 1;
    public static final int STATE_PAUSE = 2;
    private List<ImageTracker> trackers;
    /**
     * 0 means neither resumed nor paused yet, so the first call of either passes its guard.
     */
    private int state = 0;
    private final Rect checkVisible = new Rect();
    /**
     * Runs on every draw of the window's view tree, so visibility is checked every frame.
     */
    private final ViewTreeObserver.OnDrawListener onDrawListener = () -> {
        if (isCover()) {
            onPause();
            setVisibility(GONE);
        } else {
            onResume();
            setVisibility(VISIBLE);
        }
    };

    public ArView(Context context, GLManager glManager, List<ImageTracker> trackers) {
        super(context, null, glManager);
        this.trackers = trackers;
        mGLManager.setSchedulerFirst(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed on detach, so a detached view is not paused
        // or resumed by other views' draws.
        getViewTreeObserver().addOnDrawListener(onDrawListener);
        Log.d(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnDrawListener(onDrawListener);
        Log.d(TAG, "onDetachedFromWindow");
    }

    @Override
    public void onResume() {
        // Repeated calls from both the host lifecycle and the draw listener are ignored once the
        // view is already resumed.
        if (state == STATE_RESUME) {
            return;
        }
        super.onResume();
        state = STATE_RESUME;
    }

    @Override
    public void onPause() {
        if (state == STATE_PAUSE) {
            return;
        }
        super.onPause();
        state = STATE_PAUSE;
    }

    @Override
    public List<ImageTracker> initTrackers() {
        // Returns the list supplied by ArViewManager, which holds the module's tracker.
        return trackers;
    }

    @Override
    public void onHostResume() {
        onResume();
    }

    @Override
    public void onHostPause() {
        onPause();
    }

    @Override
    public void onHostDestroy() {
    }

    private boolean isCover() {
        return !getGlobalVisibleRect(checkVisible)
            || checkVisible.width() < getWidth()
            || checkVisible.height() < getHeight();
    }
}
