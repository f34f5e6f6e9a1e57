/*
 * Provides window and display helpers. It detects a navigation bar from a size difference, sets
 * system UI flags for immersive or light status bar modes, reads the status bar height, and
 * converts between dp and px using the application's display metrics.
 */
package com.ixralio.lib.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixralio.lib.core.CoreProvider;

public class UIUtil {

    public static boolean checkDeviceHasNavigationBar(Activity activity) {
        // A null activity is treated as having no navigation bar.
        if (activity == null) return false;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realDisplaySize = new Point();
        Point displaySize = new Point();
        display.getSize(displaySize);
        // getSize leaves out system decorations while getRealSize covers the full screen, so a
        // real height of 2340 against 2210 counts as a bar; only heights are compared.
        display.getRealSize(realDisplaySize);
        //原始size比当前size大，有导航栏
        return Math.abs(displaySize.y - realDisplaySize.y) > 0;
    }

    public static void solveNavigationBar(Activity activity) {
        // Leaves the flags unchanged when no bar is detected.
        if (!UIUtil.checkDeviceHasNavigationBar(activity)) return;
        int flag = 0;
        // From KitKat, the bar hides in sticky immersive mode and the layout extends under the
        // system bars; from M, the status bar icons also turn dark. Older versions use low-profile
        // fullscreen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android6.0以后可以对状态栏文字颜色和图标进行修改
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            flag = View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // Replaces all existing visibility flags rather than adding to them.
        activity.getWindow().getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * When isDarkColor is true it asks for dark status bar icons; when false it removes only that
     * bit. Below M, neither branch changes anything.
     */
    public static void MIUISetStatusBarLightMode(Window window, boolean isDarkColor) {
        if (isDarkColor) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // This call overwrites every other visibility flag, unlike the clearing branch
                // below.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } else {//白色字体
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int v = window.getDecorView().getSystemUiVisibility();
                // Clears only the light-status-bar bit, so flags 0x2400 become 0x400.
                v = v & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.getDecorView().setSystemUiVisibility(v);
            }
        }
    }

    public static int getStatusBarHeight() {
        Resources resources = CoreProvider.getApplication().getResources();
        // Looks up the framework dimension by name; an id of 0 means it was not found, and the
        // height is then reported as 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static float dp2px(float dp) {
        // Multiplies by the screen density, so 16dp at density 3.0 gives 48px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, CoreProvider.getApplication().getResources().getDisplayMetrics());
    }

    public static float px2dp(int px) {
        // The inverse of dp2px: at density 2.0, 50px gives 25dp.
        return px / CoreProvider.getApplication().getResources().getDisplayMetrics().density;
    }

}
