/*
 * Builds WeChat share payloads. createWXMediaMessage fills in the title, description and a
 * thumbnail. The two object factories produce the mini-program or webpage media object that
 * travels with that message, matching the arguments ShareHelper.shareToWx expects.
 */
package com.ixralio.lib.share.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.share.R;

/**
 * 微信分享内容创建工厂
 */
public class ShareWxFactory {

    public static WXMediaMessage createWXMediaMessage(String title, String description, Bitmap thumbImage) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = title;
        message.description = description;
        // A null or recycled bitmap is replaced by the bundled ic_empty drawable, so setThumbImage
        // is called on every path.
        if (thumbImage != null && !thumbImage.isRecycled()) {
            message.setThumbImage(thumbImage);
        } else {
            Bitmap thumb = BitmapFactory.decodeResource(CoreProvider.getRes(), R.drawable.ic_empty);
            message.setThumbImage(thumb);
        }
        return message;
    }

    /**
     * @param miniprogramType 可选值 见 WXMiniProgramObject
     */
    public static WXMediaMessage.IMediaObject createWXMiniProgramObject(String userName, int miniprogramType, String webpageUrl, String path) {
        // Each argument is assigned as given without validation, and miniprogramType takes one of
        // the WXMiniProgramObject constants.
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.userName = userName;
        object.miniprogramType = miniprogramType;
        object.path = path;
        object.webpageUrl = webpageUrl;
        return object;
    }

    public static WXMediaMessage.IMediaObject createWXWebpageObject(String webpageUrl) {
        return new WXWebpageObject(webpageUrl);
    }
}
