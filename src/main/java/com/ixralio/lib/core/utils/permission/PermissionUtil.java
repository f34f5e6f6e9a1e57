/*
 * Requests runtime permissions through a tagged PermissionFragment that is attached to the
 * activity and reused across calls. Results are delivered through a PermissionCallback.
 */
package com.ixralio.lib.core.utils.permission;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * 权限
 */
public class PermissionUtil {

    private static final String PERMISSION_FRAGMENT_TAG = "PERMISSION_FRAGMENT_TAG";

    /**
     * 处理权限请求
     *
     * @param activity           activity
     * @param permissions        请求的权限数组
     * @param permissionCallback 权限结果回调
     */
    public static void request(FragmentActivity activity, String[] permissions,
                               PermissionFragment.PermissionCallback permissionCallback) {
        // Before Android M, permissions are granted at install time, so every entry is reported as
        // granted at once without using the fragment.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            permissionCallback.result(permissions, grantResults);
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuses the fragment added by an earlier request, so an activity has at most one fragment
        // under this tag.
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(PERMISSION_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG)
                    .commitAllowingStateLoss();//允许状态丢失的提交
            // Running the transaction now attaches the fragment before requestPermissions is
            // called on it below.
            fm.executePendingTransactions();//立即同步执行已提交的事务
        }
        // On a reused fragment this replaces the earlier callback, so overlapping requests all
        // report to the latest callback.
        fragment.setPermissionCallback(permissionCallback);
        fragment.requestPermissions(permissions, PermissionFragment.PERMISSION_CODE);
    }


}
