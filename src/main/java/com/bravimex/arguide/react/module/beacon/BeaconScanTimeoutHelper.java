/*
 * Tracks how long it has been since a beacon was last seen and runs a caller-supplied action when
 * that gap reaches 4000 ms. Callers stamp each sighting with updateBeaconFoundTime(). enable(true)
 * starts a check that re-posts itself to the main looper every 500 ms, and enable(false) removes
 * it. Both calls reset the stamp first. While Bluetooth stays on and no new stamp arrives, the
 * action fires again on every tick.
 */
package com.bravimex.arguide.react.module.beacon;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavel.beacon.BLEScanner;

import java.util.concurrent.atomic.AtomicLong;

public class BeaconScanTimeoutHelper {
    private static final String TAG = "BeaconScanTimeoutHelper";
    private static final long BEACON_TIMEOUT_CHECKER_INTERVAL = 500;
    private static final long BEACON_SCAN_TIMEOUT_TIME = 4000;
    private final AtomicLong foundBeaconTime = new AtomicLong();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkTimeOut = new Runnable() {
        @Override
        public void run() {
            // Re-posting before the check keeps the loop ticking whichever branch runs below; only
            // removeCallbacks in enable(false) stops it.
            handler.postDelayed(this, BEACON_TIMEOUT_CHECKER_INTERVAL);

            long lastFoundTime = foundBeaconTime.get();
            BluetoothAdapter adapter = BLEScanner.getInstance().getBluetoothAdapter();
            // With no adapter or Bluetooth switched off, no timeout is reported.
            if (adapter != null && adapter.isEnabled()) {
                long now = System.currentTimeMillis();
                // For example, a stamp at 10000 and a tick at 14000 gives 4000 ≥ 4000, so the
                // action runs.
                if (now - lastFoundTime >= BEACON_SCAN_TIMEOUT_TIME) {
                    Log.w(TAG, "Beacon scanning time out ...");
                    if (onTimeoutAction != null) {
                        Log.i(TAG, "do onTimeoutAction");
                        onTimeoutAction.run();
                    }
                }
            }
        }
    };
    private Runnable onTimeoutAction;

    public void updateBeaconFoundTime() {
        foundBeaconTime.set(System.currentTimeMillis());
    }

    public void setOnTimeoutAction(Runnable onTimeoutAction) {
        this.onTimeoutAction = onTimeoutAction;
    }

    public void enable(boolean enable) {
        // Avoid to detect time out immediately
        foundBeaconTime.set(System.currentTimeMillis());

        if (enable) {
            // The first check runs at once on the caller's thread, and the follow-up checks run on
            // the main looper.
            checkTimeOut.run();
        } else {
            handler.removeCallbacks(checkTimeOut);
        }
    }
}
