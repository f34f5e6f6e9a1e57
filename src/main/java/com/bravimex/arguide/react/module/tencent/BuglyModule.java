/*
 * Exposes initBugly to React Native so JavaScript can start Tencent Bugly crash reporting with the
 * application context from MainApplication. A static flag makes every call after the first log and
 * return. The upload strategy is built from the current process name before initCrashReport runs.
 */
package com.bravimex.arguide.react.module.tencent;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravimex.arguide.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixralio.lib.core.utils.ProcessUtil;

@ReactModule(name = BuglyModule.NAME)
public class BuglyModule extends ReactContextBaseJavaModule {
    static final String NAME = "BuglyModule";

    private static final String TAG = NAME;

    /**
     * Static, so it is shared by every module instance in the process and outlives a React context
     * being recreated.
     */
    private static boolean initialized = false;

    public BuglyModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initBugly() {
        if (initialized) {
            Log.i(TAG, "CloudChannel has initialized");
            return;
        }
        Log.i(TAG, "CloudChannel is initializing");
        Context context = MainApplication.getContext();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        String processName = ProcessUtil.getProcessName(Process.myPid());
        // Only the main process, or one whose name cannot be read, uploads.
        strategy.setUploadProcess(TextUtils.isEmpty(processName) || processName.equals(context.getPackageName()));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
        // Set only after initCrashReport returns, so a call that throws leaves the next call free
        // to retry.
        initialized = true;
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }
}
