/*
 * Takes a place in the module registry under NAME but has no React methods or constants.
 */
package com.bravimex.arguide.react.module.player;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Registered by ReactBridge under NAME; it exposes no methods to JS.
 */
@ReactModule(name = AudioModule.NAME)
public class AudioModule extends ReactContextBaseJavaModule {
    static final String NAME = "AudioModule";

    public AudioModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
