/*
 * Builds a fresh list of four self-check rows: camera permission, fine-location permission,
 * Bluetooth on or off, and GPS provider on or off, in that order. detection creates the list and
 * passes it first to checkNeedsPermission and then to checkBeacon, and each of these appends two
 * rows. Nothing is stored between calls, so every call re-reads the current device state. A
 * checked row gets the correct drawable pair when its condition holds and the error pair
 * otherwise.
 */
package com.bravimex.selfinspection;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class SelfInspection {

    /**
     * The list returned is new on each call and holds the permission rows before the switch rows.
     */
    public static List<Inspection> detection(Context context) {
        List<Inspection> list = new ArrayList<>();
        checkNeedsPermission(context, list);
        checkBeacon(context, list);

        return list;
    }


    /**
     * Each Inspection takes an icon pair of image and background circle, plus a title and a
     * description read from string resources.
     */
    private static void checkBeacon(Context context, List<Inspection> list) {
        Inspection bleInspection = new Inspection(
                new int[]{R.drawable.ic_ble, R.drawable.circle_ble_switch},
                context.getString(R.string.ble_switch),
                context.getString(R.string.ble_switch_description)
        );

        Inspection locationInspection = new Inspection(
                new int[]{R.drawable.ic_location, R.drawable.circle_location},
                context.getString(R.string.location_switch),
                context.getString(R.string.location_switch_description)
        );


        // If the service or the adapter is unavailable, the row keeps the state it was built with.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            // isEnabled reports the adapter's power state. For example, Bluetooth switched off
            // gives the ic_error and circle_error pair.
            bleInspection.setState(bluetoothManager.getAdapter().isEnabled() ?
                    new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
                    new int[]{R.drawable.ic_error, R.drawable.circle_error});
        }

        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Only the GPS provider is consulted, so other location providers being on does not
            // make this row correct.
            locationInspection.setState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
                    new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
                    new int[]{R.drawable.ic_error, R.drawable.circle_error});
        }

        // Appended after the permission rows, so the switch rows come third and fourth.
        list.add(bleInspection);
        list.add(locationInspection);

    }


    private static void checkNeedsPermission(Context context, List<Inspection> list) {

        Inspection cameraInspection = new Inspection(
                new int[]{R.drawable.ic_camera, R.drawable.circle_camera},
                context.getString(R.string.camera_permission),
                context.getString(R.string.camera_permission_description)
        );

        Inspection locationPermissionInspection = new Inspection(
                new int[]{R.drawable.ic_location_switch, R.drawable.circle_location_switch},
                context.getString(R.string.location_permission),
                context.getString(R.string.location_permission_description)
        );

        // Below Android 6.0, permissions are granted at install and checkSelfPermission is not
        // available. Both rows are therefore added without a state, and the method returns early.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            list.add(cameraInspection);
            list.add(locationPermissionInspection);
            return;
        }

        // PERMISSION_GRANTED gives the correct pair, and any other result, such as denied, gives
        // the error pair.
        cameraInspection.setState(context.getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED ? new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
                new int[]{R.drawable.ic_error, R.drawable.circle_error});

        // Only ACCESS_FINE_LOCATION is checked, so holding coarse location alone leaves this row
        // in error.
        locationPermissionInspection.setState(context.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ? new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
                new int[]{R.drawable.ic_error, R.drawable.circle_error});


        list.add(cameraInspection);
        list.add(locationPermissionInspection);


    }


}
