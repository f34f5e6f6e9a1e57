/*
 * Exposes a single loading dialog to React Native JavaScript: show replaces any open dialog with a
 * new one over the current activity, and dismiss closes it. The loadingDialog field holds the one
 * open dialog and is read and written only inside runnables passed to Run.runOnUiThread.
 */
package com.gartavel.base.react;

import android.app.Activity;
import android.graphics.Color;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.gartavel.base.ui.LoadingDialog;
import com.ixralio.lib.core.utils.Run;

import javax.annotation.Nonnull;

@ReactModule(name = LoadingModule.NAME)
public class LoadingModule extends ReactContextBaseJavaModule {
    static final String NAME = "LoadingModule";

    private LoadingDialog loadingDialog;

    public LoadingModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Calls from JS arrive on the native modules thread; the dialog is built, shown and dismissed
     * on the UI thread, in the order of the calls.
     */
    @ReactMethod
    public void show(boolean isCancelable, String color, String content) {
        Run.runOnUiThread(() -> {
            dismiss();
            final Activity mActivity = getCurrentActivity();
            // With no current activity nothing is shown and loadingDialog stays null.
            if (mActivity == null) return;
            loadingDialog = new LoadingDialog(mActivity);
            loadingDialog.setCancelable(isCancelable);
            // Color.parseColor throws IllegalArgumentException on a color string it cannot parse,
            // so the dialog is then never shown.
            loadingDialog.setColor(Color.parseColor(color));
            loadingDialog.setText(content);
            loadingDialog.show();
        });
    }

    @ReactMethod
    public void dismiss() {
        Run.runOnUiThread(() -> {
            if (loadingDialog == null) return;
            loadingDialog.dismiss();
            // Clearing the field makes a repeated dismiss a no-op.
            loadingDialog = null;
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

}
