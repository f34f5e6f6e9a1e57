/*
 * Bridges a push SDK to JavaScript. JS calls initCloudChannel to register the device, then can
 * read the device id, bind or unbind an account and add or remove device tags, each result coming
 * back as a text message through a callback. A successful registration creates the notification
 * channel and a custom notification style before marking the module initialized. Notification data
 * kept by PushSp is read with loadNotification and cleared with processedNotification. The static
 * context set by the latest constructor lets the static sendEvent push events to JS listeners.
 */
package com.bravimex.arguide.react.module.aliyun.module;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.bravimex.arguide.MainApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Map;

@ReactModule(name = PushModule.NAME)
public class PushModule extends ReactContextBaseJavaModule {

  private static final String TAG = "PushModule";
  static final String NAME = "PushModule";
  /**
   * Static, so it holds across module instances; set only on registration success, so a failed
   * registration leaves it false and a later initCloudChannel tries again.
   */
  private static boolean initialized = false;
  public static final String ON_RECEIVED_NOTIFICATION = "ON_RECEIVED_NOTIFICATION";
  public static final String ON_RECEIVED_MESSAGE = "ON_RECEIVED_MESSAGE";
  /**
   * Context from the most recently built module; static so sendEvent can run without an instance,
   * and null until the first PushModule is built.
   */
  private static ReactContext context;

  public PushModule(ReactApplicationContext reactContext) {
    super(reactContext);
    context = reactContext;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public Map<String, Object> getConstants() {
    // Exposes the two event names as JS constants, each mapped to its own string.
    return MapBuilder.of(
      ON_RECEIVED_NOTIFICATION, ON_RECEIVED_NOTIFICATION,
      ON_RECEIVED_MESSAGE, ON_RECEIVED_MESSAGE);
  }

  @ReactMethod
  public void initCloudChannel() {
    if (initialized) {
      Log.i(TAG, "CloudChannel has initialized");
      return;
    }

    // 初始化推送
    Log.i(TAG, "CloudChannel is initializing");
    // SDK init and registration use the application context from MainApplication, not the React
    // context.
    final Context applicationContext = MainApplication.getContext();

    PushServiceFactory.init(applicationContext);
    CloudPushService pushService = PushServiceFactory.getCloudPushService();
    pushService.register(applicationContext, new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        Log.i(TAG, "init cloudChannel success");
        //创建通知渠道
        createNotificationChannel();
        // 设置自定义通知样式
        setCustomNotification();
        // Set last, inside the callback; two calls made before the first callback arrives both
        // pass the check and both register.
        initialized = true;
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        Log.e(TAG, "init cloudChannel failed -- errorCode:" + errorCode + " -- errorMessage:" + errorMessage);
      }
    });
  }

  //创建通知渠道
  private void createNotificationChannel() {
    // Notification channels exist only from API 26; on older versions nothing is created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Fixed channel id and name with high importance, which lets notifications appear as
      // heads-up.
      NotificationChannel channel = new NotificationChannel("aliyun-bravimex", "Push", NotificationManager.IMPORTANCE_HIGH);
      channel.setDescription("Push receive");
      channel.enableLights(true);
      channel.setLightColor(Color.WHITE);
      channel.enableVibration(true);
      // Alternating off and on durations in milliseconds, beginning with a 100 ms wait before the
      // first buzz.
      long[] pattern = new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400};
      channel.setVibrationPattern(pattern);
      // getSystemService can return null; the channel is then skipped with no error.
      if (notificationManager != null) {
        notificationManager.createNotificationChannel(channel);
      }
    }
  }

  // 设置自定义通知样式
  private void setCustomNotification() {
    BasicCustomPushNotification notification = new BasicCustomPushNotification();
    // Notifications built by this style are not shown while the app is in the foreground.
    notification.setBuildWhenAppInForeground(false);
    CustomNotificationBuilder.getInstance().setCustomNotification(1, notification);
  }

  /**
   * 获取设备deviceId
   */
  @ReactMethod
  public void getDeviceId(final Callback callback) {
    // The id is read straight from the service and passed to the callback in the same call.
    String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
    callback.invoke(deviceId);
  }

  /**
   * 绑定账号
   */
  @ReactMethod
  public void bindAccount(String account, final Callback callback) {
    // Both outcomes invoke the single callback with a text message, so JS tells success from
    // failure only by the string.
    PushServiceFactory.getCloudPushService().bindAccount(account, new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        callback.invoke("bind account success");
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        callback.invoke("bind account failed. errorCode:" + errorCode + ", errorMsg:" + errorMessage);
      }
    });
  }

  /**
   * 解除绑定
   */
  @ReactMethod
  public void unbindAccount(final Callback callback) {
    PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        callback.invoke("unbind account success");
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        callback.invoke("unbind account failed. errorCode:" + errorCode + ", errorMsg:" + errorMessage);
      }
    });
  }

  /**
   * 绑定标签
   */
  @ReactMethod
  public void addTag(String tag, final Callback callback) {
    // The one tag is wrapped in a one-element array for the device target, with null as the third
    // argument.
    PushServiceFactory.getCloudPushService().bindTag(CloudPushService.DEVICE_TARGET, new String[]{tag}, null, new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        callback.invoke("add tag success");
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        callback.invoke("add tag failed. errorCode:" + errorCode + ", errorMsg:" + errorMessage);
      }
    });
  }

  /**
   * 解除绑定标签
   */
  @ReactMethod
  public void deleteTag(String tag, final Callback callback) {
    // Mirrors addTag, using unbindTag with the same arguments.
    PushServiceFactory.getCloudPushService().unbindTag(CloudPushService.DEVICE_TARGET, new String[]{tag}, null, new CommonCallback() {
      @Override
      public void onSuccess(String response) {
        callback.invoke("delete tag success");
      }

      @Override
      public void onFailed(String errorCode, String errorMessage) {
        callback.invoke("delete tag failed. errorCode:" + errorCode + ", errorMsg:" + errorMessage);
      }
    });
  }

  @ReactMethod
  public void processedNotification() {
    // After this, loadNotification finds no stored data until new data is saved.
    PushSp.deleteData();
  }

  @ReactMethod
  public void loadNotification(Callback callback) {
    // Passing Map.class makes PushSp parse the stored JSON into a map; with nothing stored it
    // returns null.
    Map<String, Object> data = PushSp.loadData(Map.class);
    Log.d(TAG, "loadNotification: " + data);
    callback.invoke(Arguments.makeNativeMap(data));
  }

  public static void sendEvent(String eventName, WritableMap params) {
    // Before any PushModule is built the context is null, so the event is dropped with a log line
    // instead of throwing.
    if (context == null) {
      Log.i(TAG, "reactContext==null");
      return;
    }
    // Emits through the device event emitter, so JS listeners for eventName receive params.
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }
}
