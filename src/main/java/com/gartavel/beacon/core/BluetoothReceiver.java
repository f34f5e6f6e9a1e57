/*
 * Turns Bluetooth adapter state broadcasts into calls on one listener and logs each state it
 * receives.
 */
package com.gartavel.beacon.core;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartavel.beacon.Constant;

/**
 * Registered by BLEScanner for ACTION_STATE_CHANGED; hands each new adapter state to its listener.
 */
public class BluetoothReceiver extends BroadcastReceiver {
    /**
     * Only one listener is held; setting another replaces it.
     */
    private BluetoothStateListener bluetoothStateListener;

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        this.bluetoothStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are dropped.
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) return;
        // ERROR is used when the extra is missing, and it is passed to the listener like any other
        // state.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Log.d(Constant.TAG_BLE_STATE, "onReceive: " + state);
        // With no listener set, the state is only logged.
        if (bluetoothStateListener != null) {
            bluetoothStateListener.onBluetoothStateChange(state);
        }
    }
}
