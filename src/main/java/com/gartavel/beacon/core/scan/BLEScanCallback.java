/*
 * A legacy LE scan callback that decodes each advertisement with BeaconUtil and keeps beacons
 * passing the scanner's UUID filters in a sorted set. After every scan event it passes that set to
 * the listener. The set is never cleared, so each report holds everything gathered since
 * construction.
 */
package com.gartavel.beacon.core.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.gartavel.beacon.BLEScanner;
import com.gartavel.beacon.Constant;
import com.gartavel.beacon.core.Beacon;
import com.gartavel.beacon.core.BeaconUtil;

import java.util.Set;
import java.util.TreeSet;

/**
 * 扫描回调
 */

public class BLEScanCallback implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = Constant.TAG_SCAN_CALLBACK;

    private OnBeaconFoundListener onBeaconFoundListener;
    /**
     * A beacon that compares equal under Beacon's ordering to one already stored is not added, and
     * the stored one stays.
     */
    private Set<Beacon> beacons = new TreeSet<>();

    public BLEScanCallback() {

    }

    public BLEScanCallback(OnBeaconFoundListener onBeaconFoundListener) {
        this.onBeaconFoundListener = onBeaconFoundListener;
    }

    private void onBeaconFound() {
        if (onBeaconFoundListener == null) {
            return;
        }
        onBeaconFoundListener.onBeaconFound(beacons);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A null record still triggers a report.
        if (scanRecord == null ) {
            onBeaconFound();
            return;
        }
        addBeacon(BeaconUtil.fromScanData(device, rssi, scanRecord));
        onBeaconFound();
    }

    private void addBeacon(Beacon beacon) {
        if (beacon == null) {
            return;
        }
        // With no filters, every beacon is accepted. Otherwise the UUID must equal some filter,
        // ignoring case.
        Set<String> beaconFilters = BLEScanner.getInstance().getBeaconFilters();
        if (beaconFilters == null || beaconFilters.isEmpty()) {
            beacons.add(beacon);
        } else {
            for (String filter : beaconFilters) {
                if (filter.equalsIgnoreCase(beacon.getUuid())) {
                    beacons.add(beacon);
                    return;
                }
            }
        }
    }
}
