/*
 * Shows short or long toasts from either text or a string resource id, using the application as
 * the context. Each toast is handed as a task to Run.runOnUiThread.
 */
package com.ixralio.lib.core.utils;

import android.app.Application;
import android.widget.Toast;

import com.ixralio.lib.core.CoreProvider;

/**
 * 吐司
 */
public class ToastUtil {

    public static void showShortToast(String text) {
        // The text is captured by the lambda and shown whenever the task runs.
        Run.runOnUiThread(() ->
                Toast.makeText(CoreProvider.getApplication(), text, Toast.LENGTH_SHORT).show());
    }

    public static void showShortToast(int resId) {
        Run.runOnUiThread(() -> {
            // The resource is resolved inside the task, so an unknown id throws when the task runs
            // rather than in the caller.
            Application context = CoreProvider.getApplication();
            Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
        });
    }

    public static void showLongToast(int resId) {
        Run.runOnUiThread(() -> {
            Application context = CoreProvider.getApplication();
            Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
        });
    }

    public static void showLongToast(String text) {
        Run.runOnUiThread(() ->
                Toast.makeText(CoreProvider.getApplication(), text, Toast.LENGTH_LONG).show());
    }

}
