/*
 * A React Native native module that has a name and nothing else, so JS can find it in
 * NativeModules.
 */
package com.gartavel.base.react;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Registered by ReactBridge under NAME; it exposes no methods to JS.
 */
@ReactModule(name = ScreenModule.NAME)
public class ScreenModule extends ReactContextBaseJavaModule {
    static final String NAME = "ScreenModule";

    public ScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
