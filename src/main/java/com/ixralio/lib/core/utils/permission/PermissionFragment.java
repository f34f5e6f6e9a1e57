/*
 * A UI-less fragment that receives runtime permission results and passes them to the single
 * callback it holds.
 */
package com.ixralio.lib.core.utils.permission;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class PermissionFragment extends Fragment {

    /**
     * Results with any other request code are not forwarded.
     */
    public static final int PERMISSION_CODE = 1666;//请求码
    private PermissionCallback permissionCallback;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_CODE:
                // If no callback is set when the result arrives, for example on a recreated
                // fragment instance, the result is dropped.
                if (permissionCallback != null)
                    permissionCallback.result(permissions, grantResults);
            default:
                break;
        }
    }

    /**
     * 设置权限回调
     *
     * @param permissionCallback 权限回调
     */
    public void setPermissionCallback(PermissionCallback permissionCallback) {
        // Only one callback is held at a time, so each new request replaces the previous one.
        this.permissionCallback = permissionCallback;
    }

    /**
     * 权限结果回调接口
     */
    public interface PermissionCallback {
        void result(String[] permissions, int[] grantResults);
    }

}
