/*
 * Hosts a React Native screen whose window resizes for the soft keyboard and drops its window
 * background one second after creation. It also hands the back key to JavaScript while a view
 * tagged "ysj-pop" is on screen. onBackPressed asks popBackPress first and uses the default
 * handling only when that returns false.
 */
package com.ixralio.lib.react;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.util.ReactFindViewUtil;

/**
 * React Native 基类。具备以下功能：
 * <ul type="disc">
 * <li>启动一秒后移除窗口背景</li>
 * <li>软键盘弹出时调整布局</li>
 * <li>支持返回键</li>
 * </ul>
 *
 */
public class BaseReactActivity extends ReactActivity {

    protected View mDecorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mDecorView = getWindow().getDecorView();
        // The delayed task can run after the activity has been destroyed, so it checks isDestroyed
        // before touching the decor view.
        mDecorView.postDelayed(() -> {
            if (isDestroyed()) {
                return;
            }
            mDecorView.setBackground(null);
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        if (popBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    private boolean popBackPress() {
        ReactContext reactContext  = getReactInstanceManager().getCurrentReactContext();
        // Both conditions must hold: the React context exists, which it does not until the JS side
        // has loaded, and a view with nativeID "ysj-pop" is in the decor view tree. Returning true
        // consumes the back press.
        if (reactContext != null && ReactFindViewUtil.findView(mDecorView, "ysj-pop") != null) {
            // 发送返回事件给前端
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("ysj-pop-back", null);
            Log.d("React Pop", "Send event --- ysj-pop-back");
            return true;
        }
        return false;
    }
}
