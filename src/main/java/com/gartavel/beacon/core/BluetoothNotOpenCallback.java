/*
 * Declares a single no-argument callback method with no return value.
 */
package com.gartavel.beacon.core;

/**
 * 蓝牙未开启回调
 */

public interface BluetoothNotOpenCallback {
    void bluetoothNotOpen();
}
