/*
 * Receives the current beacon set each time a scan callback reports.
 */
package com.gartavel.beacon.core.scan;

import com.gartavel.beacon.core.Beacon;

import java.util.Set;

/**
 * 扫描获取的beacon回调
 */

public interface OnBeaconFoundListener {
    void onBeaconFound(Set<Beacon> beacons);
}
