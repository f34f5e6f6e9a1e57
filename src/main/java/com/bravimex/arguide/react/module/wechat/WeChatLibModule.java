package com.bravimex.arguide.react.module.wechat;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ixralio.lib.wxapi.WxApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

/**
 * Handles what WeChat sends back to WXEntryActivity: each response reaches JS as one ON_WX_RESP
 * event with its type, errCode and errStr.
 */
@ReactModule(name = WeChatLibModule.NAME)
public class WeChatLibModule extends ReactContextBaseJavaModule implements IWXAPIEventHandler {
    static final String NAME = "WeChatLibModule";
    private static final String ON_WX_RESP = "ON_WX_RESP";

    /**
     * The most recently created module, as the event handler for WXEntryActivity.
     */
    private static WeChatLibModule handler;

    public WeChatLibModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Each new module, e.g. after the React context is rebuilt, takes over as handler.
        handler = this;
    }

    /**
     * Hands WeChat's intent to the API that WxApi registered; nothing happens before a
     * registration or a module.
     */
    public static void handleIntent(Intent intent) {
        IWXAPI api = WxApi.getInstance().getApi();
        // Returns quietly, so a WeChat intent that arrives too early is dropped.
        if (api == null || handler == null) return;
        api.handleIntent(intent, handler);
    }

    @NonNull
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Map<String, Object> getConstants() {
        return MapBuilder.of(ON_WX_RESP, ON_WX_RESP);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WritableMap params = Arguments.createMap();
        params.putInt("type", resp.getType());
        // errCode and errStr are passed as WeChat set them; JS decides what each code means.
        params.putInt("errCode", resp.errCode);
        params.putString("errStr", resp.errStr);
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(ON_WX_RESP, params);
    }
}
