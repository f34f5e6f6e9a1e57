/*
 * Bridge module, registered as "SimpleShareModule", that turns JavaScript calls into native shares
 * through ShareHelper. It can share plain text, an image given as React image sources, a
 * screenshot of a view found by its nativeID, and a mini program message built with the Wx SDK.
 * Each method returns silently when it lacks a current activity or required input. shareToWx loads
 * the thumbnail bitmap through ReactImageUtil and sends the message from the result callback, with
 * or without that bitmap.
 */
package com.ixralio.lib.react.module.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.common.util.UriUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.util.ReactFindViewUtil;
import com.facebook.react.views.imagehelper.ImageSource;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.ixralio.lib.core.ResultCallback;
import com.ixralio.lib.core.utils.FileUtil;
import com.ixralio.lib.react.utils.ReactImageUtil;
import com.ixralio.lib.share.ShareHelper;
import com.ixralio.lib.share.factory.ShareWxFactory;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;

@ReactModule(name = ShareModule.NAME)
public class ShareModule extends ReactContextBaseJavaModule {

    static final String NAME = "SimpleShareModule";

    public ShareModule(@Nonnull ReactApplicationContext context) {
        super(context);
    }

    /**
     * 原生分享文本
     *
     * @param title 分享标题
     * @param text  分享内容
     */
    @ReactMethod
    public void shareText(String title, String text) {
        // A null title is passed through; only a missing activity or null or empty text stops the
        // share.
        if (getCurrentActivity() == null || TextUtils.isEmpty(text)) {
            return;
        }
        ShareHelper.shareText(getCurrentActivity(), title, text);
    }

    /**
     * 原生分享图片
     *
     * @param title 分享标题
     * @param uri   分享图片的地址
     */
    @ReactMethod
    public void shareImage(String title, ReadableArray uri) {
        Activity activity = getCurrentActivity();
        if (activity == null || uri == null) {
            return;
        }
        ImageSource imageSource = ReactImageUtil.decodeImageSource(activity, uri);
        if (imageSource == null) return;
        Uri imageUri = imageSource.getUri();
        // Local file URIs are rewritten by FileUtil.getFileUri before sharing; other schemes, such
        // as res or http, are passed on unchanged.
        if (UriUtil.isLocalFileUri(imageUri)) {
            String path = imageUri.getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            imageUri = FileUtil.getFileUri(new File(Objects.requireNonNull(path)));
        }
        ShareHelper.shareImage(activity, title, imageUri);
    }

    /**
     * 截屏分享。
     * <p>
     * 将指定 View Id 的渲染到图片上进行分享。
     *
     * @param viewId 需要分享的 view
     * @param title 分享标题
     * @param filename 文件名
     * @param quality 图片质量
     */
    @ReactMethod
    public void shareViewScreenshots(String viewId, String title, String filename, int quality) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // findView searches the decor view tree for the view whose nativeID equals viewId, and the
        // result goes to ShareHelper as found.
        View target = ReactFindViewUtil.findView(activity.getWindow().getDecorView(), viewId);
        ShareHelper.shareViewScreenshots(target, title, filename, quality);
    }

    /**
     * Expects mediaObject to hold a "wxMediaMessage" map with title, description and a "thumb"
     * source array, plus a "wxMediaObject" map with id, type, webPageUrl and path. The separate
     * type argument goes straight to ShareHelper.
     */
    @ReactMethod
    public void shareToWx(String wxAppId, String wxSecret, int type, ReadableMap mediaObject) throws IOException {
        Log.i(NAME, "shareToWx: " + mediaObject.toString());
        final ReadableMap mediaMessage = mediaObject.getMap("wxMediaMessage");
        final ReadableMap wxMediaObject = mediaObject.getMap("wxMediaObject");
        // If either map is missing, nothing is shared and no error reaches JavaScript.
        if (mediaMessage == null || wxMediaObject == null) {
            return;
        }
        ImageSource imageSource = ReactImageUtil.decodeImageSource(getReactApplicationContext(), mediaMessage.getArray("thumb"));
        ResultCallback<Bitmap> resultCallback = new ResultCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                WXMediaMessage message = ShareWxFactory.createWXMediaMessage(
                        mediaMessage.getString("title"),
                        mediaMessage.getString("description"),
                        bitmap
                );
                WXMediaMessage.IMediaObject miniProgramObject = ShareWxFactory.createWXMiniProgramObject(
                        wxMediaObject.getString("id"),
                        wxMediaObject.getInt("type"),
                        wxMediaObject.getString("webPageUrl"),
                        wxMediaObject.getString("path")
                );
                ShareHelper.shareToWx(wxAppId, wxSecret, type, message, miniProgramObject);
            }

            @Override
            public void onFailure(String message) {
                // The failure message is dropped and the message is built without a thumbnail, so
                // a bad thumbnail does not stop the share.
                onSuccess(null);
            }
        };
        // With no decodable thumbnail source, the share runs at once with a null bitmap; so it does
        // when a local source cannot be read.
        if (imageSource != null) {
            try {
                ReactImageUtil.getBitmapFromUri(getReactApplicationContext(), imageSource.getUri(), resultCallback);
            } catch (IOException | NumberFormatException e) {
                // Read or parse errors thrown by getBitmapFromUri go through the same failure path
                // instead of escaping to the bridge.
                resultCallback.onFailure(e.getMessage());
            }
        } else {
            resultCallback.onSuccess(null);
        }
    }

    @Override
    @Nonnull
    public String getName() {
        // JavaScript uses this string to reach the module through NativeModules.
        return NAME;
    }
}
