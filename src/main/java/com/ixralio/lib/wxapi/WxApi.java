package com.ixralio.lib.wxapi;

import com.ixralio.lib.core.CoreProvider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * This app's link to the WeChat app, on WeChat's open SDK: registers the app id and sends
 * messages to a chat (scene).
 */
public class WxApi {
    private IWXAPI api;

    private WxApi() {
    }

    public static WxApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Registers the app id with WeChat. The universal link is an iOS notion: the Android SDK takes
     * none, so it is not used here.
     */
    public WxApi register(String appId, String universalLink) {
        // Calling again replaces the API, so the last app id wins.
        api = WXAPIFactory.createWXAPI(CoreProvider.getApplication(), appId, false);
        api.registerApp(appId);
        return this;
    }

    /**
     * Sends the message with its media object to the scene (SendMessageToWX.Req's WXSceneSession,
     * WXSceneTimeline...); true when it was handed to WeChat.
     */
    public boolean share(int scene, WXMediaMessage message, WXMediaMessage.IMediaObject mediaObject) {
        // Before register there is no API, and nothing is sent.
        if (api == null) return false;
        // This sets mediaObject on the caller's message itself.
        message.mediaObject = mediaObject;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond time keeps transaction ids distinct, except for two shares in the same
        // millisecond.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * The API that register made, or null before it.
     */
    public IWXAPI getApi() {
        return api;
    }

    /**
     * Holder loads on the first getInstance, so class initialization makes the instance lazily,
     * once, and thread-safely.
     */
    private static class Holder {
        private static final WxApi INSTANCE = new WxApi();
    }
}
