/*
 * A React Native module that exposes device constants and a recordLog method to JavaScript.
 * getConstants supplies a fixed map that JavaScript reads as module constants. recordLog delegates
 * to LogRecorder and maps its callback to the JavaScript Promise: it resolves with the log file's
 * absolute path or rejects with code "-1" and the failure message.
 */
package com.ixralio.lib.log;

import android.content.Context;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.ixralio.lib.core.ResultCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

@ReactModule(name = LogRecordModule.NAME)
public class LogRecordModule extends ReactContextBaseJavaModule {
    static final String NAME = "LogRecordModule";

    public LogRecordModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        // From API 21 the full SUPPORTED_ABIS list is used; older devices fall back to the
        // CPU_ABI2 and CPU_ABI pair. Arrays.toString turns either into one string such as
        // "[arm64-v8a, armeabi-v7a]".
        final String[] supportedAbis =Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?  // SDK>=21的设备
                Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI2, Build.CPU_ABI};  // SDK<21的设备
        // The version name and code are hard-coded and repeated in LogRecorder.printDeviceInfo, so
        // both places must change together.
        return MapBuilder.<String, Object>builder()
                .put("VERSION_NAME", "3.0.1")
                .put("VERSION_CODE", 6)
                .put("SDK_INT", Build.VERSION.SDK_INT)
                .put("BRAND", Build.BRAND)
                .put("MODEL", Build.MODEL)
                .put("MANUFACTURER", Build.MANUFACTURER)
                .put("SUPPORTED_ABIS", Arrays.toString(supportedAbis))
                .build();
    }

    @ReactMethod
    public void recordLog(final Promise promise) {
        final Context context = getReactApplicationContext();
        LogRecorder.recordLog(context, new ResultCallback<File>() {
            @Override
            public void onSuccess(File file) {
                // Runs on LogRecorder's background thread, not the JavaScript or main thread.
                promise.resolve(file.getAbsolutePath());
            }

            @Override
            public void onFailure(String msg) {
                promise.reject("-1",msg);
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }
}
