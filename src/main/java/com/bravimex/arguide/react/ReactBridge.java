/*
 * Registers the app's native modules and view managers with React Native as one ReactPackage.
 * React Native calls createNativeModules and createViewManagers with the application context. Each
 * call builds new instances, so no module object is shared between calls.
 */
package com.bravimex.arguide.react;

import com.bravimex.arguide.react.module.aliyun.module.PushModule;
import com.bravimex.arguide.react.module.ar.ArManagerModule;
import com.bravimex.arguide.react.module.ar.ArScanViewManager;
import com.bravimex.arguide.react.module.ar.ArViewManager;
import com.bravimex.arguide.react.module.beacon.BeaconModule;
import com.bravimex.arguide.react.module.im.ImModule;
import com.bravimex.arguide.react.module.picture.PictureModule;
import com.bravimex.arguide.react.module.player.AudioModule;
import com.bravimex.arguide.react.module.player.PlayerViewManager;
import com.bravimex.arguide.react.module.tencent.BuglyModule;
import com.bravimex.arguide.react.module.view.XRNViewManager;
import com.bravimex.arguide.react.module.wechat.WeChatLibModule;
import com.bravimex.selfinspection.SelfInspectionListManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.gartavel.base.react.LoadingModule;
import com.gartavel.base.react.ScreenModule;
import com.gartavel.base.react.ZoomGroupManager;
import com.gartavel.base.react.notification.NotificationModule;
import com.ixralio.lib.log.LogRecordModule;
import com.ixralio.lib.react.module.image.ReactImageViewManager;
import com.ixralio.lib.react.module.share.ShareModule;

import java.util.Arrays;
import java.util.List;

/**
 * rn 模块
 */
public class ReactBridge implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Thirteen modules all get the same reactContext. PushModule's constructor also stores it
        // in a static field that its sendEvent uses later to emit events to JavaScript.
        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(new NativeModule[]{
                new ScreenModule(reactContext),
                new BeaconModule(reactContext),
                new ArManagerModule(reactContext),
                new PushModule(reactContext),
                new LoadingModule(reactContext),
                new PictureModule(reactContext),
                new ShareModule(reactContext),
                new LogRecordModule(reactContext),
                new AudioModule(reactContext),
                new NotificationModule(reactContext),
                new WeChatLibModule(reactContext),
                new BuglyModule(reactContext),
                new ImModule(reactContext)});
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The seven view managers are built without the context, each in its own new instance. A
        // view manager missing from this list cannot be used as a native view from JavaScript,
        // even if its class exists.
        return Arrays.asList(new ViewManager[]{
                new XRNViewManager(),
                new ZoomGroupManager(),
                new ReactImageViewManager(),
                new ArViewManager(),
                new ArScanViewManager(),
                new PlayerViewManager(),
                new SelfInspectionListManager()});
    }
}
