/*
 * Exposes an AR image-tracking engine to React Native JavaScript. JS calls arEngineInit, then
 * setup to build an ImageTracker from a target path, and gets back a description of each target. A
 * static instance lets ArViewManager take the tracker from the module and hand back the GLManager
 * and the found, lose and touch callbacks. Those callbacks share lastFound: a newly found target
 * emits ON_TARGET_FOUND, and a touch-down while a target is tracked emits ON_CLICK. The tracker is
 * disposed when the React instance is destroyed.
 */
package com.bravimex.arguide.react.module.ar;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.easyar.Engine;
import cn.easyar.ImageTarget;
import cn.easyar.ImageTracker;
import cn.easyar.ImmediateCallbackScheduler;
import cn.easyar.Target;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gartavel.ar.core.GLManager;
import com.gartavel.ar.core.OnTargetFoundListener;
import com.gartavel.ar.core.OnTargetLoseListener;
import com.gartavel.ar.core.render.RenderParam;
import com.gartavel.ar.core.render.RenderType;
import com.gartavel.ar.utils.TrackerUtil;
import com.ixralio.lib.core.utils.TextUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

@ReactModule(name = ArManagerModule.NAME)
public class ArManagerModule extends ReactContextBaseJavaModule implements OnTargetFoundListener, OnTargetLoseListener, View.OnTouchListener {
    static final String NAME = "ArManagerModule";
    private static final String TAG = "ArManagerModule";
    private static final String ON_TARGET_FOUND = "ON_TARGET_FOUND";
    private static final String ON_CLICK = "ON_CLICK";
    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed module, or
     * null before any has been constructed.
     */
    private static ArManagerModule instance;
    private ImageTracker tracker;
    private GLManager glManager;
    /**
     * Meta string of the target currently tracked, or null after a loss; written by onTargetFound
     * and onTargetLose and read by onTouch.
     */
    private String lastFound;


    public ArManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        instance = this;
    }

    public static ArManagerModule getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.d(TAG, "onCatalystInstanceDestroy");
        // Releases the native tracker so it does not outlive the React instance that created it.
        clear();
    }

    @Override
    public Map<String, Object> getConstants() {
        // Publishes the event names to JS as constants, so listeners subscribe with the same
        // strings that sendEvent emits.
        return MapBuilder.of(
            ON_TARGET_FOUND, ON_TARGET_FOUND,
            ON_CLICK, ON_CLICK);
    }

    @Override
    public void onTargetFound(Target result) {
        String resourceId = result.meta();
        // equalsIgnoreCase(null) is false, so the first detection always emits; after that,
        // repeated callbacks for the same meta, even with different letter case ("A" then "a"),
        // emit nothing until the target is lost or another one is found.
        if (!resourceId.equalsIgnoreCase(lastFound)) {
            lastFound = resourceId;
            WritableMap params = Arguments.createMap();
            params.putString("resourceId", resourceId);
            sendEvent(ON_TARGET_FOUND, params);
        }
    }

    @Override
    public void onTargetLose() {
        // Clearing lastFound lets the next detection of the same target emit again, and makes
        // onTouch ignore taps until a target is found.
        if (lastFound == null) {
            return;
        }
        lastFound = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener consumes only a press-down while a target is tracked and returns true;
        // every other event returns false and is left to the view.
        if (!TextUtils.isEmpty(lastFound) && event.getAction() == MotionEvent.ACTION_DOWN) {
            WritableMap params = Arguments.createMap();
            params.putString("resourceId", lastFound);
            sendEvent(ON_CLICK, params);
            return true;
        }
        return false;
    }

    /**
     * Must run before setup. requireNonNull throws a NullPointerException when no Activity is
     * current.
     */
    @ReactMethod
    public void arEngineInit() {
        // 启动
        boolean status = Engine.initialize(Objects.requireNonNull(getCurrentActivity()), "YOUR_EASYAR_LICENSE_KEY");
        // A failed initialize is only logged, and JS gets no result because the method takes no
        // Promise.
        if (!status) {
            Log.e(TAG, "AREngine initialize error !! ");
        }
    }

    /**
     * Builds the tracker only once: later calls ignore path and resolve with the targets already
     * loaded.
     */
    @ReactMethod
    public void setup(final String path, final Promise promise) {
        Log.d(TAG, "loadTargets path:" + path);

        final WritableArray pushTargetArray = Arguments.createArray();

        // Example: a first setup("a") loads the targets under "a"; a later setup("b") resolves
        // with those same targets and reads nothing from "b".
        if (tracker != null) {
            final ArrayList<Target> targetArrayList = tracker.targets();
            for (int i = 0; i < targetArrayList.size(); i++) {
                final Target target = targetArrayList.get(i);
                final WritableMap targetMap = Arguments.createMap();
                targetMap.putString("name", target.name());
                targetMap.putString("meta", target.meta());
                targetMap.putString("uid", target.uid());
                pushTargetArray.pushMap(targetMap);
            }
            promise.resolve(pushTargetArray);
            return;
        }

        clear();
        // Passes 0 as the first argument on API levels above 26 (Android O) and 1 on 26 and below.
        tracker = TrackerUtil.newImageTracker(Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? 0 : 1, 1);

        final ImmediateCallbackScheduler scheduler = ImmediateCallbackScheduler.getDefault();
        final ArrayList<ImageTarget> targetArrayList = ImageTarget.setupAll(path, 2);
        for (int i = 0; i < targetArrayList.size(); i++) {
            final ImageTarget imageTarget = targetArrayList.get(i);
            // This callback only logs. The promise is resolved from the ImageTarget data without
            // waiting for it or checking its status, so the list can name targets that failed to
            // load.
            tracker.loadTarget(imageTarget, scheduler, (target, status) -> {
                Log.d(TAG, "loadTargets: " + target.name() + " , " + target.uid());
            });
            final WritableMap targetMap = Arguments.createMap();
            targetMap.putString("name", imageTarget.name());
            targetMap.putString("meta", imageTarget.meta());
            targetMap.putString("uid", imageTarget.uid());
            pushTargetArray.pushMap(targetMap);
        }
        promise.resolve(pushTargetArray);
    }

    @ReactMethod
    public void addVideoRenderParam(final String targetId, final String type, final String path) {
        Log.d(TAG, "addVideoRenderParam: " + targetId + " , " + type + " , " + path);
        if (TextUtil.isEmpty(targetId, path)) {
            return;
        }
        // glManager is set only when ArViewManager creates an ArView, so calls made before that
        // are dropped. RenderType.valueOf throws IllegalArgumentException when type names no
        // constant.
        if (glManager != null) {
            glManager.addVideoRenderParam(new RenderParam(targetId, path, 2, RenderType.valueOf(type)));
        }
    }

    private void clear() {
        if (tracker != null) {
            // Closed, then disposed, then nulled, so getTracker returns null and the next setup
            // builds a new tracker.
            tracker.close();
            tracker.dispose();
            tracker = null;
        }
        Log.d(TAG, "clear");
    }

    private void sendEvent(String eventName, WritableMap params) {
        if (TextUtils.isEmpty(eventName) || params == null) {
            return;
        }
        // Delivers the event to JS listeners through the device event emitter.
        getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    /**
     * Called by ArViewManager for each new ArView; the latest view's GLManager replaces any
     * earlier one.
     */
    public void setGlManager(GLManager glManager) {
        this.glManager = glManager;
    }

    /**
     * Null before setup and after clear.
     */
    public ImageTracker getTracker() {
        return tracker;
    }
}
