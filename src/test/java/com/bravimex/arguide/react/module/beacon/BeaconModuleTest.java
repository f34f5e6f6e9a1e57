/*
 * Robolectric tests of BeaconModule over the shadow Bluetooth LE scanner. Scans are started with a
 * UUID list and a report delay, batches of hand-built advertisements go to the registered
 * callback, and the resulting emits are read back from the ReactHost. setUp resumes an activity,
 * declares the LE feature, grants scan permissions and requires initBLE to resolve true. tearDown
 * releases the module after each test.
 */
package com.bravimex.arguide.react.module.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bravimex.arguide.example.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.gartavel.beacon.BLEScanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BeaconModuleTest {
    /**
     * GATE is the UUID the scans look for; OTHER is a second, distinct UUID used to check the
     * filter.
     */
    private static final String GATE = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
    private static final String OTHER = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private Application application;
    private ReactHost host;
    private BeaconModule module;
    private BluetoothAdapter adapter;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        host = new ReactHost(application);
        // openBluetooth starts its request from this resumed activity, which one test reads back.
        activity = host.resumeActivity();
        module = host.module("BeaconModule");
        shadowOf(application.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        CompletableFuture<Object> ready = new CompletableFuture<>();
        module.initBLE(ReactHost.promise(ready));
        // getNow(null) means initBLE must already have resolved when it returns; a pending promise
        // gives null and fails.
        assertEquals(true, ready.getNow(null));
    }

    @After
    public void tearDown() {
        module.release();
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data with uuid, major, minor, tx power. */
    private static byte[] iBeacon(String uuid, int major, int minor) {
        // Thirty bytes in two parts. First comes the three-byte flags structure. Then comes a
        // 27-byte manufacturer structure whose length byte 0x1a (26) counts its type byte, two
        // company bytes, the two bytes 0x02 0x15, and the 21 bytes after them.
        byte[] data = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1a, (byte) 0xff, 0x4c, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, data, 0, head.length);
        String hex = uuid.replace("-", "");
        // 0x15 is 21: 16 UUID bytes, then major and minor in two bytes each, then one tx power
        // byte. Each pair of hex digits is parsed as 0 to 255 and cast, so fd becomes -3.
        for (int i = 0; i < 16; i++) {
            data[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Major and minor are big-endian: minor 258 is written as 0x01, then 0x02.
        data[25] = (byte) (major >> 8);
        data[26] = (byte) major;
        data[27] = (byte) (minor >> 8);
        data[28] = (byte) minor;
        // 0xc5 read as a signed byte is -59, the txPower the first scan test expects.
        data[29] = (byte) 0xc5;
        return data;
    }

    /**
     * Wraps the bytes as a ScanRecord for the device at address, with the given rssi and a
     * timestamp of 0.
     */
    private ScanResult advertisement(String address, byte[] data, int rssi) {
        return new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(data), rssi, 0);
    }

    /**
     * Keeps the recorded emits whose first argument is name, in emit order.
     */
    private List<ReactHost.JsCall> events(String name) {
        return host.calls("emit").stream().filter(call -> call.args.get(0).equals(name)).toList();
    }

    @Test
    public void scanReportsTheFilteredIBeaconsAndRestartsWhenQuiet() throws InterruptedException {
        shadowOf(adapter).setEnabled(true);
        // Starts with UUID filter GATE and a 1000 ms report delay; exactly one scan callback gets
        // registered.
        module.startScan(JavaOnlyArray.of(GATE), 1000);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        // The radio's batch, once the report delay has passed: two iBeacons and another device.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Only the GATE beacon is kept. OTHER's beacon is dropped by the UUID filter, and the
        // third device has flags but no manufacturer data, so it is no iBeacon. The result is one
        // event listing one beacon.
        callback.onBatchScanResults(List.of(
                advertisement("AA:BB:CC:DD:EE:01", iBeacon(GATE, 1, 258), -60),
                advertisement("AA:BB:CC:DD:EE:02", iBeacon(OTHER, 3, 4), -70),
                advertisement("AA:BB:CC:DD:EE:03", new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xaa, (byte) 0xfe}, -80)));
        List<ReactHost.JsCall> found = events("ON_BEACONS_FOUND");
        assertEquals(1, found.size());
        ReadableArray beacons = ((ReadableMap) found.get(0).args.get(1)).getArray("beacons");
        assertEquals(1, beacons.size());
        ReadableMap gate = beacons.getMap(0);
        assertEquals(GATE, gate.getString("uuid"));
        assertEquals(1, gate.getInt("major"));
        assertEquals(258, gate.getInt("minor"));
        // rssi comes from the scan result, txPower from the last advertisement byte, and address
        // from the device.
        assertEquals(-60, gate.getInt("rssi"));
        assertEquals(-59, gate.getInt("txPower"));
        assertEquals("AA:BB:CC:DD:EE:01", gate.getString("address"));

        // Four seconds (of the wall clock the helper reads) without a beacon restart the scan.
        ShadowLog.clear();
        // Sleeps past the 4 s on the wall clock, then lets the main looper run what falls due in
        // the next 600 ms. The restart is logged as scanBLE: false during that time.
        Thread.sleep(4100);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(ShadowLog.getLogsForTag("TAG_SCANNER").stream().anyMatch(log -> log.msg.equals("scanBLE: false")));
        // There is still one callback after the restart, so the old scan was stopped rather than
        // kept beside the new one.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());

        module.stopScan();
        // stopScan leaves no callback registered.
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void aSecondStartScanReplacesTheRunningScanAndItsUuids() {
        shadowOf(adapter).setEnabled(true);
        // The second call, with only OTHER and a 1500 ms delay, must replace the first: one active
        // scan remains, with the new delay.
        module.startScan(JavaOnlyArray.of(GATE, OTHER), 1000);
        module.startScan(JavaOnlyArray.of(OTHER), 1500);
        List<ShadowBluetoothLeScanner.ScanParams> scans = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
        assertEquals(1, scans.size());
        assertEquals(1500, scans.get(0).scanSettings().getReportDelayMillis());

        // Both beacons arrive, but only OTHER's is reported, so GATE from the first call's list no
        // longer passes the filter.
        scans.get(0).scanCallback().onBatchScanResults(List.of(
                advertisement("AA:BB:CC:DD:EE:01", iBeacon(GATE, 1, 2), -60),
                advertisement("AA:BB:CC:DD:EE:02", iBeacon(OTHER, 3, 4), -70)));
        ReadableArray beacons = ((ReadableMap) events("ON_BEACONS_FOUND").get(0).args.get(1)).getArray("beacons");
        assertEquals(1, beacons.size());
        assertEquals(OTHER, beacons.getMap(0).getString("uuid"));

        module.stopScan();
        assertEquals(0, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
    }

    @Test
    public void bluetoothOffGivesTheNotOpenPathAndStateChangesReachJs() {
        shadowOf(adapter).setEnabled(false);
        // With Bluetooth off, startScan emits ON_BLUETOOTH_NOT_OPEN instead of scanning.
        module.startScan(JavaOnlyArray.of(GATE), 1000);
        assertEquals(1, events("ON_BLUETOOTH_NOT_OPEN").size());
        // A scanner set up while Bluetooth was on tells a later start once it is off.
        shadowOf(adapter).setEnabled(true);
        module.startScan(JavaOnlyArray.of(GATE), 1000);
        module.stopScan();
        shadowOf(adapter).setEnabled(false);
        BLEScanner.getInstance().scanBLE(true);
        // One event comes from the first startScan, and one from the direct scanBLE(true).
        assertEquals(2, events("ON_BLUETOOTH_NOT_OPEN").size());

        // openBluetooth starts ACTION_REQUEST_ENABLE from the resumed activity, read back from its
        // shadow.
        module.openBluetooth();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // Once the main looper runs this STATE_ON broadcast, it reaches JS as ON_BLUETOOTH_STATE,
        // with the state value under state.
        application.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        List<ReactHost.JsCall> states = events("ON_BLUETOOTH_STATE");
        assertEquals(BluetoothAdapter.STATE_ON, ((ReadableMap) states.get(0).args.get(1)).getInt("state"));
    }
}
