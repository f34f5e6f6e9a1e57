package com.bravimex.arguide.react.module.beacon;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gartavel.beacon.BLEScanner;
import com.gartavel.beacon.core.Beacon;

import java.util.Map;
import java.util.Set;

/**
 * Joins BLEScanner's beacon scan to JavaScript: found beacons, Bluetooth state changes and
 * "Bluetooth not open" arrive as device events; BeaconScanTimeoutHelper restarts a scan that has
 * gone quiet.
 */
@ReactModule(name = BeaconModule.NAME)
public class BeaconModule extends ReactContextBaseJavaModule {
    static final String NAME = "BeaconModule";

    private static final String ON_BEACONS_FOUND = "ON_BEACONS_FOUND";
    private static final String ON_BLUETOOTH_STATE = "ON_BLUETOOTH_STATE";
    private static final String ON_BLUETOOTH_NOT_OPEN = "ON_BLUETOOTH_NOT_OPEN";

    private final BeaconScanTimeoutHelper timeoutHelper = new BeaconScanTimeoutHelper();

    public BeaconModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // A scan that has gone quiet is stopped and started again with the filters and report
        // delay already set.
        timeoutHelper.setOnTimeoutAction(() -> {
            BLEScanner.getInstance().scanBLE(false);
            BLEScanner.getInstance().scanBLE(true);
        });
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        // Each event name maps to itself, so JS subscribes through these constants rather than
        // literal strings.
        return MapBuilder.of(
                ON_BEACONS_FOUND, ON_BEACONS_FOUND,
                ON_BLUETOOTH_STATE, ON_BLUETOOTH_STATE,
                ON_BLUETOOTH_NOT_OPEN, ON_BLUETOOTH_NOT_OPEN);
    }

    /**
     * Sets up BLE, the not-open callback and the state receiver; resolves false where the device
     * has no BLE.
     */
    @ReactMethod
    public void initBLE(Promise promise) {
        BLEScanner scanner = BLEScanner.getInstance();
        // Without BLE no callback or receiver is registered, so none of the Bluetooth events can
        // arrive.
        if (!scanner.initBLE(getReactApplicationContext())) {
            promise.resolve(false);
            return;
        }
        scanner.setBluetoothNotOpenCallback(() -> sendEvent(ON_BLUETOOTH_NOT_OPEN, Arguments.createMap()));
        scanner.registerBluetoothReceiver(state -> {
            WritableMap params = Arguments.createMap();
            params.putInt("state", state);
            sendEvent(ON_BLUETOOTH_STATE, params);
        });
        promise.resolve(true);
    }

    /**
     * Starts a beacon scan that reports, every reportDelay milliseconds, the beacons whose uuid is
     * one of uuids. The uuids are iBeacon proximity uuids, which the scan callbacks filter on; they
     * are not advertised service uuids, so the scanner gets an empty service filter list, which
     * makes it scan with the report delay's settings. A running scan is stopped first, and the
     * uuids replace those of earlier calls.
     */
    @ReactMethod
    public void startScan(ReadableArray uuids, double reportDelay) {
        BLEScanner scanner = BLEScanner.getInstance();
        scanner.scanBLE(false);
        // Clearing first makes the new uuids replace, not add to, those of an earlier call.
        if (scanner.getBeaconFilters() != null) scanner.getBeaconFilters().clear();
        // A null array gives zero filters; ["a", "b"] gives two.
        String[] filters = new String[uuids == null ? 0 : uuids.size()];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = uuids.getString(i);
        }
        scanner.addBeaconFilter(filters);
        scanner.addUUIDFilter();
        // JS numbers arrive as doubles and are truncated, e.g. 1500.9 becomes 1500 ms. If setup
        // fails, no scan starts and the timeout stays off.
        if (!scanner.initBeaconScan((long) reportDelay, this::onBeaconsFound)) return;
        scanner.scanBLE(true);
        // Enabled only after the scan has started, so a restart never runs before the first start.
        timeoutHelper.enable(true);
    }

    @ReactMethod
    public void stopScan() {
        // The timeout is turned off first so it cannot start the scan again after it stops.
        timeoutHelper.enable(false);
        BLEScanner.getInstance().scanBLE(false);
    }

    @ReactMethod
    public void openBluetooth() {
        BLEScanner.getInstance().openBluetooth(getCurrentActivity());
    }

    @ReactMethod
    public void release() {
        // Turned off before release, so the timeout does not restart a released scanner.
        timeoutHelper.enable(false);
        BLEScanner.getInstance().release();
    }

    private void onBeaconsFound(Set<Beacon> beacons) {
        // Each report resets the quiet timer; a scan that keeps reporting, even an empty set, is
        // never restarted.
        timeoutHelper.updateBeaconFoundTime();
        WritableArray list = Arguments.createArray();
        for (Beacon beacon : beacons) {
            WritableMap map = Arguments.createMap();
            map.putString("uuid", beacon.getUuid());
            map.putInt("major", beacon.getMajor());
            map.putInt("minor", beacon.getMinor());
            map.putInt("rssi", beacon.getRssi());
            map.putInt("txPower", beacon.getTxPower());
            map.putString("address", beacon.getAddress());
            map.putString("name", beacon.getName());
            list.pushMap(map);
        }
        WritableMap params = Arguments.createMap();
        params.putArray("beacons", list);
        sendEvent(ON_BEACONS_FOUND, params);
    }

    private void sendEvent(String eventName, WritableMap params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
