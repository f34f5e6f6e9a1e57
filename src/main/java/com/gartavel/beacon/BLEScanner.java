/*
 * A process-wide singleton that runs Bluetooth LE scans, using the adapter's startLeScan below
 * Android 5.0 and BluetoothLeScanner from 5.0 on. Calls go in order: initBLE stores the
 * application context and adapter, then initBLEScan or initBeaconScan builds the callback and scan
 * settings, then UUID filters may be added before scanBLE(true) starts the scan. A receiver for
 * Bluetooth on/off changes is registered and unregistered separately. While Bluetooth is off, the
 * scan init methods and a scan start report it through the not-open callback instead of
 * proceeding. release stops the scan, unregisters the receiver and drops all state, so initBLE
 * must run again afterwards.
 */
package com.gartavel.beacon;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.gartavel.beacon.core.BluetoothNotOpenCallback;
import com.gartavel.beacon.core.BluetoothReceiver;
import com.gartavel.beacon.core.BluetoothStateListener;
import com.gartavel.beacon.core.scan.BLEScanCallback;
import com.gartavel.beacon.core.scan.BLEScanCallback21;
import com.gartavel.beacon.core.scan.OnBeaconFoundListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BLEScanner {
    private static final String TAG = Constant.TAG_SCANNER;

    /**
     * Request code passed to startActivityForResult by openBluetooth, so the activity can match
     * the reply in onActivityResult.
     */
    public static final int REQUEST_OPEN_BLUETOOTH = 0x1;

    /**
     * Keeps registerReceiver and unregisterReceiver paired: a second register or an unmatched
     * unregister is skipped.
     */
    private boolean bluetoothReceiverIsRegister = false;
    /**
     * Set by scanBLE only after the platform call returns; isScanning forces it false whenever the
     * adapter is missing or off.
     */
    private boolean scanning = false;
    /**
     * Only one of the two callbacks is built by an init method, chosen by SDK level, and the
     * matching scanBLE18 or scanBLE21 uses it.
     */
    private BLEScanCallback mScanCallback;
    private BLEScanCallback21 mScanCallback21;
    private BluetoothReceiver mReceiver;
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BluetoothManager manager;
    private BluetoothNotOpenCallback bluetoothNotOpenCallback;

    /**
     * A null list means the scan runs unfiltered; scanFilters21 is used from API 21, scanFilters
     * below it.
     */
    private List<ScanFilter> scanFilters21;
    private List<UUID> scanFilters;
    private Set<String> beaconFilters;

    private BluetoothLeScanner mLeScanner;
    private ScanSettings mScanSettings;

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * creates INSTANCE exactly once, even across threads.
     */
    private static class Holder{
        static BLEScanner INSTANCE = new BLEScanner();
    }

    private BLEScanner(){}

    public static BLEScanner getInstance(){
        return Holder.INSTANCE;
    }

    public void setBluetoothNotOpenCallback(BluetoothNotOpenCallback callback){
        this.bluetoothNotOpenCallback = callback;
    }

    /**
     * Without a registered callback nothing happens and nothing is logged.
     */
    public void bleNotOpenCallback(){
        if (bluetoothNotOpenCallback == null)return;
        bluetoothNotOpenCallback.bluetoothNotOpen();
        Log.w(TAG, "bleNotOpenCallback");
    }

    public synchronized void release() {
        // The scan is stopped first, while the adapter and callback are still set; once they are
        // nulled, scanBLE returns early and could not stop it.
        scanBLE(false);
        // Unregistering must come before mContext is nulled, since it needs the context.
        unRegisterBluetoothReceiver();
        if (scanFilters21 != null) {
            scanFilters21.clear();
        }
        if (scanFilters != null) {
            scanFilters.clear();
        }
        if (beaconFilters != null) {
            beaconFilters.clear();
        }
        mLeScanner = null;
        mScanSettings = null;
        mScanCallback21 = null;
        scanFilters21 = null;
        scanFilters = null;
        mScanCallback = null;
        bluetoothNotOpenCallback = null;
        beaconFilters = null;
        manager = null;
        mAdapter = null;
        mContext = null;

    }

    /**
     *
     * @param context context
     * @return return true : support ble
     */
    public synchronized boolean initBLE(Context context){
        // Keeping the application context means the singleton does not keep an Activity alive.
        mContext = context.getApplicationContext();
        manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null){
            Log.e(TAG , "BluetoothManager is null !!!");
            return false;
        }
        // May be null on a device without Bluetooth; the later methods check mAdapter before using
        // it.
        mAdapter = manager.getAdapter();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            Log.e(TAG , "BLE doesn't exit !!");
            return false;
        }
        Log.d(TAG, "init BLE success !");
        return true;
    }

    /**
     * registers a receiver for bluetooth state changes; pair with unRegisterBluetoothReceiver
     * @param listener bluetooth state listener
     */
    public void registerBluetoothReceiver(BluetoothStateListener listener){
        // Requires initBLE first; while already registered, the call is ignored and the new
        // listener is not applied.
        if (mContext == null || bluetoothReceiverIsRegister){
            return;
        }
        if (mReceiver == null){
            mReceiver = new BluetoothReceiver();
        }
        mReceiver.setBluetoothStateListener(listener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.getApplicationContext().registerReceiver(mReceiver, intentFilter);
        bluetoothReceiverIsRegister = true;
    }

    public void unRegisterBluetoothReceiver(){
        if (mReceiver == null || mContext == null || !bluetoothReceiverIsRegister){
            return;
        }
        mContext.getApplicationContext().unregisterReceiver(mReceiver);
        // The next register builds a fresh receiver, so the listener has to be passed again.
        mReceiver = null;
        bluetoothReceiverIsRegister = false;
    }

    public void openBluetooth(Activity activity){
        if (activity == null || mAdapter == null)return;
        // Only asks while Bluetooth is off; the user's answer arrives with REQUEST_OPEN_BLUETOOTH
        // as the request code.
        if (!mAdapter.isEnabled()){
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_OPEN_BLUETOOTH);
        }
    }

    /**
     * init Bluetooth Scanner for {@link BLEScanCallback} or {@link BLEScanCallback21}
     * @return true : success
     */
    public boolean initBLEScan(){

        if (mAdapter == null){
            Log.e(TAG , "init BLE Scan error , BluetoothAdapter null !!");
            return false;
        }
        if (!mAdapter.isEnabled()){
            bleNotOpenCallback();
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mLeScanner = mAdapter.getBluetoothLeScanner();
            // Low-latency mode with a 5000 ms report delay, so the platform delivers results in
            // batches about every five seconds rather than one by one.
            mScanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(5000)
                    .build();
            mScanCallback21 = new BLEScanCallback21();
        } else {
            mScanCallback = new BLEScanCallback();
        }
        Log.d(TAG, "init BLE Scan success");
        return true;
    }

    /**
     * init Bluetooth Scanner for Beacon
     * @param reportDelay scan result report delay in milliseconds
     * @param onBeaconFoundListener listener for found beacons
     * @return true : success
     */
    public boolean initBeaconScan(long reportDelay, OnBeaconFoundListener onBeaconFoundListener){

        if (mAdapter == null){
            Log.e(TAG , "init Beacon Scan error , BluetoothAdapter null !!");
            return false;
        }
        if (!mAdapter.isEnabled()){
            bleNotOpenCallback();
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mLeScanner = mAdapter.getBluetoothLeScanner();
            ScanSettings.Builder builder = new ScanSettings.Builder();
            // Match mode, match count and callback type are only set from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
            }
            // A reportDelay of 0 delivers each result as it arrives; a larger value batches
            // results for that many milliseconds.
            mScanSettings = builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                    .setReportDelay(reportDelay)
                    .build();
            // Running an init method again replaces the callback, so call it only while not
            // scanning, because stop is sent with the current callback object.
            mScanCallback21 = new BLEScanCallback21(onBeaconFoundListener);
        } else {
            mScanCallback = new BLEScanCallback(onBeaconFoundListener);
        }
        Log.d(TAG, "init Beacon Scan success");
        return true;
    }

    public synchronized void scanBLE(boolean enable){

        if (mAdapter == null){
            return;
        }
        // 扫描状态已与 enable 相同，直接return
        if (enable == isScanning()){
            return;
        }

        if (!mAdapter.isEnabled()){
            // Only a start is told that Bluetooth is off.
            if (enable)bleNotOpenCallback();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            scanBLE21(enable);
        } else {
            scanBLE18(enable);
        }
        // If the platform call throws, the flag stays at its old value.
        scanning = enable;
        Log.d(TAG, "scanBLE: " + isScanning());
    }

    /**
     * bluetooth scan below android5.0
     * @param enable true if start scan
     */
    private void scanBLE18(boolean enable){
        if (enable){
            if (scanFilters == null){
                mAdapter.startLeScan(mScanCallback);
            } else {
                mAdapter.startLeScan(scanFilters.toArray(new UUID[]{}), mScanCallback);
            }

        } else {
            mAdapter.stopLeScan(mScanCallback);
        }
    }

    @TargetApi(21)
    private void scanBLE21(boolean enable){
        if (enable){
            // Without filters the default ScanSettings apply, so mScanSettings and its report
            // delay only take effect once a UUID filter list exists.
            if (scanFilters21 == null){
                mLeScanner.startScan(mScanCallback21);
            } else {
                mLeScanner.startScan(scanFilters21, mScanSettings, mScanCallback21);
            }
        } else {
            mLeScanner.stopScan(mScanCallback21);
        }
    }

    /**
     * Each string must be a valid UUID, because UUID.fromString throws on a malformed one, and
     * entries added earlier in the same call stay. Filters build up across calls, duplicates
     * included, and only release clears them.
     */
    public void addUUIDFilter(String... uuidString){
        if (uuidString == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // The list is created even when every string is empty, so scanBLE21 then takes the
            // filtered path with an empty filter list.
            if (scanFilters21==null){
                scanFilters21 = new ArrayList<>();
            }
            for (String s : uuidString){
                if (TextUtils.isEmpty(s)) continue;
                scanFilters21.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(s))).build());
            }
        } else {
            for (String s : uuidString){
                // Below API 21 the list is created as soon as there is at least one argument, even
                // an empty one.
                if (scanFilters == null){
                    scanFilters = new ArrayList<>();
                }
                if (TextUtils.isEmpty(s)) continue;
                scanFilters.add(UUID.fromString(s));
            }
        }
    }

    /**
     * A HashSet, so repeated names are kept once; empty strings are skipped. Nothing in this class
     * reads the set while scanning; it is only exposed through getBeaconFilters.
     */
    public void addBeaconFilter(String... filter){
        if (filter == null)return;
        if (beaconFilters == null){
            beaconFilters = new HashSet<>();
        }
        for (String s : filter){
            if (TextUtils.isEmpty(s)) continue;
            beaconFilters.add(s);
        }
    }

    public BluetoothManager getBluetoothManager() {
        return manager;
    }

    public BluetoothAdapter getBluetoothAdapter(){
        return mAdapter;
    }

    /**
     * These getters return the live collections, so changes made by the caller affect the next
     * scan start.
     */
    public List<ScanFilter> getScanFilters21() {
        return scanFilters21;
    }

    public List<UUID> getScanFilters() {
        return scanFilters;
    }

    public Set<String> getBeaconFilters() {
        return beaconFilters;
    }

    public boolean isScanning() {
        // For example, after the user turns Bluetooth off mid-scan, this returns false and resets
        // the flag, so the next scanBLE(true) is not skipped.
        if (mAdapter == null || !mAdapter.isEnabled()) scanning = false;
        return scanning;
    }

}
