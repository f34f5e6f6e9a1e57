package com.gartavel.beacon.core;

/**
 * The state arrives as a raw int with no validation here.
 */
public interface BluetoothStateListener {
    /**
     * 蓝牙状态监听
     * @param state 状态值
     */
    void onBluetoothStateChange(int state);
}
