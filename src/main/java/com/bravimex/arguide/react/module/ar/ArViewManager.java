/*
 * Creates each ArView and wires it to the ArManagerModule singleton. A fresh GLManager goes to the
 * module for video render parameters, and the module's current tracker becomes the view's only
 * tracker. The module receives the target found and lose callbacks and the view's touches. Each
 * view joins the host lifecycle when created and leaves it when dropped.
 */
package com.bravimex.arguide.react.module.ar;

import android.util.Log;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.gartavel.ar.core.GLManager;

import java.util.Collections;

public class ArViewManager extends SimpleViewManager<ArView> {
    private static final String TAG = "ArViewManager";

    @Override
    public String getName() {
        return "ArView";
    }


    @Override
    public void onDropViewInstance(ArView view) {
        // Removes the lifecycle listener added in createViewInstance, so a dropped view no longer
        // follows host pauses and resumes.
        super.onDropViewInstance(view);
        Log.d(TAG, "onDropViewInstance");
        ((ThemedReactContext) view.getContext()).removeLifecycleEventListener(view);
    }

    @Override
    protected ArView createViewInstance(ThemedReactContext reactContext) {

        // ArManagerModule must have been constructed before any view is created.
        ArManagerModule instance = ArManagerModule.getInstance();

        final GLManager glManager = new GLManager() {
            @Override
            public void drop() {
                // Clears this GLManager's tracker list before the base drop runs.
                trackers = null;
                super.drop();
            }
        };

        // Replaces the GLManager from any earlier view, so addVideoRenderParam reaches only the
        // newest view.
        instance.setGlManager(glManager);
        ArView arView = new ArView(reactContext, glManager, Collections.singletonList(instance.getTracker()));
        arView.getGLManager().setOnTargetFoundListener(instance);
        arView.getGLManager().setOnTargetLoseListener(instance);
        arView.setOnTouchListener(instance);
        reactContext.addLifecycleEventListener(arView);
        return arView;
    }
}
