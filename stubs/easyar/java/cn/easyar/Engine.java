/*
 * Plain stand-in for the EasyAR engine (not served here; an AR engine with a camera). Its licence
 * check stays in force: initialize refuses every key, as a licence server that is not here would.
 */
package cn.easyar;

import android.app.Activity;

public class Engine {
    public static boolean initialize(Activity activity, String key) {
        return false;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
