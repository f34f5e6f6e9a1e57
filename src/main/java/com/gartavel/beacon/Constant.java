package com.gartavel.beacon;

/**
 * Log tags shared across the beacon package.
 */
public interface Constant {
    String TAG_BLE_STATE = "TAG_BLE_STATE";
    String TAG_SCANNER = "TAG_SCANNER";
    String TAG_SCAN_CALLBACK = "TAG_SCAN_CALLBACK";
}
