/*
 * Exposes the self-check list to React Native as a native view named SelfInspectionList that
 * reports how many checks failed. createViewInstance builds a RecyclerView with a
 * SelfInspectionAdapter, then posts a task. That task stores the adapter in a field, appends the
 * camera, fine-location, Bluetooth and GPS rows through detection, and sends EVENT_RESULT, which
 * JavaScript receives as onResult carrying a problemNum count. The adapter and reactContext fields
 * are shared by all helper methods, so the adapter must be assigned before detection or onResult
 * runs, and the posted task keeps that order.
 */
package com.bravimex.selfinspection;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@ReactModule(name = SelfInspectionListManager.NAME)
public class SelfInspectionListManager extends SimpleViewManager<RecyclerView> {
  /**
   * Registered name under which JavaScript refers to this view.
   */
  static final String NAME = "SelfInspectionList";
  private static final String EVENT_RESULT = "EVENT_RESULT";
  /**
   * Keeps only the most recently created context. Each view has its own adapter; this field holds
   * the one of the view whose checks are running.
   */
  private ThemedReactContext reactContext;
  /**
   * Assigned only inside the posted task; checkBeacon, checkNeedsPermission and onResult all
   * append to or read it.
   */
  private SelfInspectionAdapter adapter;

  public SelfInspectionListManager() {
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public void onDropViewInstance(RecyclerView view) {
    super.onDropViewInstance(view);
    // Clears the dropped view's own rows; other views keep theirs.
    ((SelfInspectionAdapter) view.getAdapter()).getDataList().clear();
  }

  @Override
  protected RecyclerView createViewInstance(ThemedReactContext reactContext) {
    this.reactContext = reactContext;

    // Each layout request is deferred to a posted task. That task calls the normal requestLayout,
    // measures with EXACTLY specs at the view's current width and height, and lays the view out at
    // its current bounds. This places rows added to the adapter within the existing frame without
    // waiting for a pass from the parent.
    RecyclerView recyclerView=new RecyclerView(reactContext) {
      @Override
      public void requestLayout() {
        post(()->{
          super.requestLayout();
          measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
          layout(getLeft(), getTop(), getRight(), getBottom());
        });
      }
    };

    recyclerView.setLayoutManager(new LinearLayoutManager(reactContext));

    recyclerView.setAdapter(new SelfInspectionAdapter());
    recyclerView.setItemAnimator(new DefaultItemAnimator());


    // Posting runs the checks and the event after this method has returned the view, so getId() is
    // read at that later time rather than during construction.
    recyclerView.post(()->{
      adapter = (SelfInspectionAdapter) recyclerView.getAdapter();
      detection(reactContext);
      onResult(recyclerView.getId());
    });
    return recyclerView;

  }


  @Nullable
  @Override
  public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
    // Starts from the base class map when there is one, so its entries are kept; otherwise it
    // starts from an empty map.
    Map<String, Object> map = super.getExportedCustomDirectEventTypeConstants();
    if (map == null)
      map = MapBuilder.newHashMap();
    // As a direct event, EVENT_RESULT is delivered only to the onResult prop of the view with the
    // given id.
    map.put(EVENT_RESULT, MapBuilder.of("registrationName", "onResult"));
    return map;
  }

  /**
   * Counts each row whose first state drawable is not ic_correct. For example, camera granted,
   * location permission denied, Bluetooth off and GPS on gives problemNum 2. A row whose state was
   * never set counts unless its initial state already starts with ic_correct.
   */
  private void onResult(int id) {
    WritableMap event = Arguments.createMap();
    int num = 0;
    List<Inspection> list = adapter.getDataList();
    for (Inspection item : list) {

      if (item.getState()[0] != R.drawable.ic_correct) {
        num++;
      }

    }
    event.putInt("problemNum",num);
    sendEvent(reactContext, EVENT_RESULT,id, event);
  }

  /**
   * Permission rows are appended before switch rows, giving the same four-row order as
   * SelfInspection.detection.
   */
  private void detection(Context context) {
    checkNeedsPermission(context);
    checkBeacon(context);
  }

  /**
   * Runs the same checks as SelfInspection.checkBeacon, but appends the rows to the adapter
   * through additionalData instead of to a list.
   */
  private void checkBeacon(Context context) {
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


    BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
      bleInspection.setState(bluetoothManager.getAdapter().isEnabled() ?
          new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
          new int[]{R.drawable.ic_error, R.drawable.circle_error});
    }

    LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    if (locationManager != null) {
      locationInspection.setState(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ?
          new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
          new int[]{R.drawable.ic_error, R.drawable.circle_error});
    }

    adapter.additionalData(bleInspection);
    adapter.additionalData(locationInspection);

  }


  /**
   * Below Android 6.0, both permission rows are appended without a state, because permissions are
   * granted at install there.
   */
  private void checkNeedsPermission(Context context) {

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

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      adapter.additionalData(cameraInspection);
      adapter.additionalData(locationPermissionInspection);
      return;
    }

    cameraInspection.setState(context.getApplicationContext().checkSelfPermission(Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED ? new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
        new int[]{R.drawable.ic_error, R.drawable.circle_error});

    locationPermissionInspection.setState(context.getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ? new int[]{R.drawable.ic_correct, R.drawable.circle_correct} :
        new int[]{R.drawable.ic_error, R.drawable.circle_error});


    adapter.additionalData(cameraInspection);
    adapter.additionalData(locationPermissionInspection);


  }


  /**
   * receiveEvent targets the view with this id. The log line prints the event name, the id and the
   * payload.
   */
  private void sendEvent(ReactContext reactContext, String eventName, int id, WritableMap params) {
    Log.d(NAME, "sendEvent: " + eventName + " , " + id + " , " + params.toString());
    reactContext
        .getJSModule(RCTEventEmitter.class)
        .receiveEvent(id, eventName, params);
  }

}
