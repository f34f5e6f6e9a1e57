/*
 * Provides a GLSurfaceView that is also its own renderer and drives a camera-and-tracking session
 * through a GLManager. The constructor may initialize the Engine with a key. On first attach the
 * view installs its EGL factories and itself as renderer. The GL thread then opens the camera,
 * registers the subclass's trackers and starts the manager in onSurfaceCreated. onDrawFrame
 * renders only after that start succeeded, and detaching drops the manager. onResume/onPause reach
 * the Engine only after init, and zoom() rescales the viewport about the centre.
 */
package com.gartavel.ar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import cn.easyar.Engine;
import cn.easyar.ImageTracker;

import com.gartavel.ar.core.GLManager;
import com.gartavel.ar.glsurface.ConfigChooser;
import com.gartavel.ar.glsurface.ContextFactory;
import com.gartavel.ar.glsurface.WindowSurfaceFactory;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class AbsGLView extends GLSurfaceView implements GLSurfaceView.Renderer {

    protected final static String TAG = "YYGLView";
    /**
     * Set by init(); until then onResume/onPause return early, so the superclass pause/resume
     * never run before a renderer is set.
     */
    protected boolean initialized = false;
    /**
     * True only between a successful start in onSurfaceCreated and destroy(); it gates both
     * rendering and drop().
     */
    protected boolean started = false;
    protected GLManager mGLManager;

    /**
     * Held between 1.0 and 4.0 by zoom().
     */
    protected float mZoom = 1.0f;

    public AbsGLView(Context context, String key, GLManager glManager) {
        super(context);
        mGLManager = glManager;
        // A null manager is replaced by a fresh default one, so mGLManager is never null
        // afterwards.
        if (glManager == null) {
            mGLManager = new GLManager();
        }
        // The Engine is initialized only for a non-empty key and an Activity context; a failed
        // initialize is only logged and construction continues.
        if (!TextUtils.isEmpty(key) && context instanceof Activity && !Engine.initialize((Activity) context, key)) {
            Log.e(TAG, "EasyAR init failed !!!");
        }
        setBackgroundColor(Color.TRANSPARENT);
        setZOrderMediaOverlay(true);
    }

    public AbsGLView(Context context, String key) {
        this(context, key, null);
    }

    @Override
    protected void onAttachedToWindow() {
        // The renderer must be set before the superclass attach runs. A GLSurfaceView without a
        // renderer cannot start its GL thread when attached, and takes one only once, so a view
        // attached again keeps the first.
        if (!initialized) init();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // If the camera does not open, started stays false, so every later frame draws nothing and
        // destroy() skips drop().
        if (mGLManager.openCamera()) {
            mGLManager.init();
            List<ImageTracker> trackers = initTrackers();
            for (ImageTracker tracker : trackers) {
                mGLManager.addTracker(tracker);
            }
            mGLManager.start();
            Log.d(TAG, "AR start !");
            started = true;
        } else {
            Log.e(TAG, "Open camera failure !");
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Resets the viewport to the full surface; any zoom viewport is lost, although mZoom keeps
        // its value.
        mGLManager.sizeChange(0,0,width,height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (started) {
            mGLManager.render(getScreenRotation());
        }
    }

    @Override
    public void onResume() {
        if (!initialized) { return; }
        super.onResume();
        resume();
    }

    @Override
    public void onPause() {
        if (!initialized) { return; }
        // Pausing stops the Engine before the GL thread pauses; onResume does the reverse order.
        pause();
        super.onPause();
    }

    protected void init() {
        setEGLContextFactory(new ContextFactory());
        setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
        setEGLConfigChooser(new ConfigChooser());
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
        initialized = true;
    }

    protected void resume() {
        Engine.onResume();
        Log.d(TAG, "resume");
    }

    protected void pause() {
        Engine.onPause();
        Log.d(TAG, "pause");
    }

    protected void destroy() {
        if (started) {
            mGLManager.drop();
            started = false;
        }
        Log.d(TAG, "destroy");
    }





    protected int getScreenRotation() {
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the rotation is taken as 0 degrees.
        if (wm == null) return 0;
        int angle = wm.getDefaultDisplay().getRotation();
        // Maps the display's Surface rotation constant to degrees, e.g. ROTATION_270 gives 270;
        // any other value gives 0.
        switch (angle) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            default: return 0;
        }
    }

    /**
     * Called on the GL thread after mGLManager.init() and before start(); each returned tracker is
     * added in order, and a null list would throw in the loop.
     */
    public abstract List<ImageTracker> initTrackers();



    /**
     * Clamps the factor to 1.0–4.0 and centres an enlarged viewport. For a 1080x1920 view at zoom
     * 2.0: w=2160, h=3840, x=-540, y=-960, so the image overflows each edge equally. Before layout
     * the width and height are 0, giving an empty viewport.
     */
    public void zoom(float zoom) {
        mZoom = zoom;
        if(mZoom < 1.0f) {
            mZoom = 1.0f;
        }
        if(mZoom > 4.0f) {
            mZoom = 4.0f;
        }

        int width = getWidth();
        int height = getHeight();
        int w = (int) (width * mZoom);
        int h = (int) (height * mZoom);
        int x = (width - w) / 2;
        int y = (height - h) / 2;
        mGLManager.sizeChange(x, y, w, h);
    }


    public float getZoom() {
        return mZoom;
    }

    public GLManager getGLManager() {
        return mGLManager;
    }
}
