package com.bravimex.arguide.react.module.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.StateWrapper;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

/**
 * Makes React Native views render as XRNViewGroup and routes the checkVersion, shadowColor,
 * shadowRadius and shadowOffset props to its field and setters, while elevation is accepted and
 * ignored.
 */
public class XRNViewManager extends ReactViewManager {

    private static final String TAG = "XRNViewManager";

    @Override
    protected ReactViewGroup createViewInstance(int reactTag, @NonNull ThemedReactContext reactContext, @Nullable ReactStylesDiffMap initialProps, @Nullable StateWrapper stateWrapper) {
        return new XRNViewGroup(reactContext);
    }

    /**
     * Left empty so the elevation prop is not applied to the view.
     */
    @SuppressWarnings("all")
    @Override
    public void setElevation(@NonNull ReactViewGroup view, float elevation) {

    }

    @ReactProp(name = "checkVersion")
    public void checkVersion(@NonNull XRNViewGroup view, boolean checkVersion) {
        view.checkVersion = checkVersion;
    }

    @ReactProp(name = "shadowColor")
    public void setShadowColor(@NonNull XRNViewGroup view, int color) {
        view.setShadowColor(color);
    }

    @ReactProp(name = "shadowRadius")
    public void setShadowRadius(@NonNull XRNViewGroup view, float radius) {
        view.setShadowRadius(radius);
    }

    /**
     * The map's width becomes the horizontal offset and its height the vertical one, both in dip;
     * for {width: 0, height: 2} the shadow shifts only downward. These two setters do not
     * invalidate, so a new offset shows on the next redraw.
     */
    @ReactProp(name = "shadowOffset")
    public void setShadowOffset(@NonNull XRNViewGroup view, @NonNull ReadableMap offsetMap) {
        view.setShadowOffsetX((float) offsetMap.getDouble("width"));
        view.setShadowOffsetY((float) offsetMap.getDouble("height"));
    }
}
