/*
 * Reads the running app's versionCode from its own PackageInfo, using the Application that
 * CoreProvider supplies.
 */
package com.ixralio.lib.core.utils;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ixralio.lib.core.CoreProvider;

public class VersionUtil {

    /**
     * This app's versionCode, from its manifest.
     */
    public static int getVersionCode() {
        Application application = CoreProvider.getApplication();
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, so callers do not need a try block.
            throw new IllegalStateException(e);
        }
    }
}
