/*
 * A scan callback for the android.bluetooth.le API that decodes each ScanResult's raw record with
 * BeaconUtil and keeps beacons passing the scanner's UUID filters. It hands the set to the
 * listener, then clears it, so each report holds only beacons added since the previous one. A
 * batch is gathered in full before a single report. A scan failure stops scanning through
 * BLEScanner and drops pending beacons.
 */
package com.gartavel.beacon.core.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.util.Log;

import com.gartavel.beacon.BLEScanner;
import com.gartavel.beacon.Constant;
import com.gartavel.beacon.core.Beacon;
import com.gartavel.beacon.core.BeaconUtil;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * 扫描回调 SDK>=21时使用
 */
public class BLEScanCallback21 extends ScanCallback {

    private static final String TAG = Constant.TAG_SCAN_CALLBACK;

    private OnBeaconFoundListener onBeaconFoundListener;
    private Set<Beacon> beacons = new TreeSet<>();

    public BLEScanCallback21() {

    }

    public BLEScanCallback21(OnBeaconFoundListener onBeaconFoundListener) {
        this.onBeaconFoundListener = onBeaconFoundListener;
    }

    /**
     * The listener receives the live set, which is emptied as soon as the call returns. Without a
     * listener this returns before clearing, so beacons keep accumulating.
     */
    private void onBeaconFound() {
        if (onBeaconFoundListener == null) {
            return;
        }
        onBeaconFoundListener.onBeaconFound(beacons);
        beacons.clear();
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
        // Results without a ScanRecord are skipped. The one report after the loop is sent even if
        // nothing was added.
        for (ScanResult result : results) {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice device = result.getDevice();
            if (scanRecord == null) {
                continue;
            }
            addBeacon(BeaconUtil.fromScanData(device, result.getRssi(), scanRecord.getBytes()));
        }
        onBeaconFound();
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        BluetoothDevice device = result.getDevice();
        ScanRecord scanRecord = result.getScanRecord();
        // A missing record still triggers a report, which also clears the set when a listener
        // exists.
        if (scanRecord == null) {
            onBeaconFound();
            return;
        }
        addBeacon(BeaconUtil.fromScanData(device, result.getRssi(), scanRecord.getBytes()));
        onBeaconFound();
    }

    @Override
    public void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        // The error code is only logged after scanning stops.
        BLEScanner.getInstance().scanBLE(false);
        beacons.clear();
        Log.e(TAG, "onScanFailed: " + errorCode);
    }

    private void addBeacon(Beacon beacon) {
        if (beacon == null) {
            return;
        }
        Set<String> beaconFilters = BLEScanner.getInstance().getBeaconFilters();
        // Uses the same matching as the legacy callback: with no filters everything is accepted,
        // otherwise there must be a case-insensitive UUID match with any filter.
        if (beaconFilters != null && !beaconFilters.isEmpty()) {
            for (String filter : beaconFilters) {
                if (filter.equalsIgnoreCase(beacon.getUuid())) {
                    beacons.add(beacon);
                    return;
                }
            }
        } else {
            beacons.add(beacon);
        }
    }
}
