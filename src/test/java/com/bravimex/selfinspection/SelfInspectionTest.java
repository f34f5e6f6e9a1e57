/*
 * Tests the SelfInspectionList view manager, SelfInspection.detection, Inspection rows and
 * LogRecordModule. setDevice fixes four conditions through Robolectric shadows before a list is
 * shown: camera permission, fine-location permission, Bluetooth enabled and GPS provider enabled.
 * showList creates the RecyclerView as React Native would and lays it out at 480x1200 so its rows
 * are bound. problemNum reads the count from the newest receiveEvent call, which must be that
 * tag's EVENT_RESULT. It has to be called right after the list is shown, before any other event is
 * sent.
 */
package com.bravimex.selfinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.arguide.example.ReactHost;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.ixralio.lib.log.LogRecordModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelfInspectionTest {
    private Application application;
    private ReactHost host;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        host = new ReactHost(application);
        // The resumed activity hosts each list through setContentView.
        activity = host.resumeActivity();
    }

    private void setDevice(boolean camera, boolean location, boolean bluetooth, boolean gps) {
        // Each permission is granted or denied explicitly, because setDevice runs more than once
        // in a test and earlier grants would otherwise carry over.
        if (camera) shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        else shadowOf(application).denyPermissions(Manifest.permission.CAMERA);
        if (location) shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        else shadowOf(application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
    }

    /** Puts the list up as RN does and returns its rows after the first layout. */
    private RecyclerView showList(int tag) {
        ViewManager<RecyclerView, ?> manager = host.viewManager("SelfInspectionList");
        RecyclerView list = manager.createView(tag, host.themedContext(), null, null, null);
        list.setId(tag);
        activity.setContentView(list);
        // Runs posted main-thread work before the list is measured.
        ShadowLooper.idleMainLooper();
        // Measuring and laying out by hand makes the RecyclerView create and bind its row views,
        // which the tests read as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        return list;
    }

    private int problemNum(int tag) {
        // Takes the newest call, so any event sent after the result would break the tag and name
        // check below.
        ReactHost.JsCall last = host.calls("receiveEvent").get(host.calls("receiveEvent").size() - 1);
        assertEquals(List.of(tag, "EVENT_RESULT"), last.args.subList(0, 2));
        return ((ReadableMap) last.args.get(2)).getInt("problemNum");
    }

    @Test
    public void listShowsTheFourChecksAndCountsTheProblems() {
        // Camera granted, location denied, Bluetooth off, GPS on: rows 1 and 2 fail, giving 2
        // problems, and rows 0 and 3 show the correct icon.
        setDevice(true, false, false, true);
        RecyclerView list = showList(11);
        assertEquals(2, problemNum(11));
        assertEquals(4, list.getChildCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            titles.add(((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            int stateImage = shadowOf(((ImageView) row.findViewById(R.id.img_state)).getDrawable()).getCreatedFromResId();
            // The row title is the message, so a failing assertion says which row.
            assertEquals(titles.get(i), i == 0 || i == 3 ? R.drawable.ic_correct : R.drawable.ic_error, stateImage);
        }
        // Row order: camera permission, location permission, Bluetooth switch, location switch.
        assertEquals(List.of(application.getString(R.string.camera_permission), application.getString(R.string.location_permission),
                application.getString(R.string.ble_switch), application.getString(R.string.location_switch)), titles);
        assertEquals(application.getString(R.string.ble_switch_description),
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_description)).getText().toString());

        // SelfInspection gives the same checks as a list.
        List<Inspection> detected = SelfInspection.detection(application);
        assertEquals(4, detected.size());
        // Index 1 is the location-permission check; element 0 of getState() is the state icon,
        // which is an error while location is denied.
        assertEquals(R.drawable.ic_error, detected.get(1).getState()[0]);

        // A second list shown beside the first has rows of its own and counts afresh; dropping it
        // leaves the first list's rows.
        ViewManager<RecyclerView, ?> manager = host.viewManager("SelfInspectionList");
        // Everything on, so the second list must report 0 problems.
        setDevice(true, true, true, true);
        RecyclerView second = showList(12);
        assertEquals(0, problemNum(12));
        assertEquals(4, second.getAdapter().getItemCount());
        // Dropping the second list must not empty the first list's adapter, so the two do not
        // share rows.
        manager.onDropViewInstance(second);
        assertEquals(4, list.getAdapter().getItemCount());

        // With no Bluetooth on the device, its row keeps the state it was built with.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        showList(13);
        assertEquals(0, problemNum(13));
        assertEquals(R.drawable.ic_correct, SelfInspection.detection(application).get(2).getState()[0]);
    }

    @Test
    public void rowWithoutAStateBindsAsCorrect() {
        // Built without a state; getState() falls back to the correct pair, ic_correct then
        // circle_correct.
        Inspection row = new Inspection(new int[]{R.drawable.ic_camera, R.drawable.circle_camera}, "camera", "below API 23");
        assertEquals(R.drawable.ic_correct, row.getState()[0]);
        assertEquals(R.drawable.circle_correct, row.getState()[1]);
        assertTrue(row.toString().contains("correct"));
    }

    @Test
    public void recordLogDumpsTheDeviceLogOrRejects() throws Exception {
        LogRecordModule module = host.module("LogRecordModule");
        Map<String, Object> constants = module.getConstants();
        assertEquals("3.0.1", constants.get("VERSION_NAME"));
        assertEquals(6, constants.get("VERSION_CODE"));

        CompletableFuture<Object> recorded = new CompletableFuture<>();
        // recordLog resolves with the absolute path of the written log file.
        module.recordLog(ReactHost.promise(recorded));
        File log = new File((String) recorded.get(10, TimeUnit.SECONDS));
        // Expected location: Running.log inside a Log folder under the external cache.
        assertEquals(new File(new File(application.getExternalCacheDir(), "Log"), "Running.log"), log);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The text is the failure message, so a miss shows the whole log.
        assertTrue(text, text.contains("设备 Version name : 3.0.1"));
        // The log lists check titles, each followed by ": " and its result.
        assertTrue(text, text.contains(application.getString(R.string.ble_switch) + ": "));

        // With no folder to write into, the promise is rejected with -1.
        File folder = log.getParentFile();
        log.delete();
        folder.delete();
        assertTrue(folder.createNewFile());
        CompletableFuture<Object> failed = new CompletableFuture<>();
        module.recordLog(ReactHost.promise(failed));
        try {
            failed.get(10, TimeUnit.SECONDS);
            // Reached only if the promise resolved, which fails the test.
            assertFalse("resolved", true);
        } catch (ExecutionException e) {
            assertEquals("-1", ((ReactHost.Rejection) e.getCause()).code);
        }
        // Removes the blocking file so it does not outlast the test.
        folder.delete();
    }
}
