/*
 * Opens Android share choosers for text, files and images, and for a capture of a View. The
 * capture path writes the view's drawing cache to a file in the external cache "share" directory,
 * turns it into a uri with FileUtil, and passes it to shareImage. shareToWx instead registers with
 * WxApi and forwards a prepared message. For invalid arguments, each chooser method returns
 * silently without starting anything.
 */
package com.ixralio.lib.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.ixralio.lib.core.utils.BitmapUtil;
import com.ixralio.lib.core.utils.FileUtil;
import com.ixralio.lib.wxapi.WxApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享功能辅助类
 */
public class ShareHelper {

    private static final String TAG = "ShareHelper";

    /**
     * Both title and content must be non-empty: title labels the chooser and content is the text
     * being shared.
     */
    public static void shareText(Context context, String title, String content) {
        if (context != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(Intent.createChooser(intent, title));
        }
    }

    /**
     * mediaType is set exactly as given. The grant flags let the receiving app read and write the
     * uri.
     */
    public static void shareFile(Context context, String title, String mediaType, Uri uri) {
        if (context != null && uri != null && !TextUtils.isEmpty(title)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mediaType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, title));
        }
    }

    public static void shareImage(Context context, String title, Uri uri) {
        shareFile(context, title, "image/*", uri);
    }

    /**
     * 分享指定 View 的截图
     * @param view 指定的View
     * @param title 分享窗口上显示的文本
     * @param fileName 图片名称（包含后缀名）
     */
    public static void shareViewScreenshots(View view, String title, String fileName, int quality) {
        if (view != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(fileName)) {
            // The cache must be enabled and built before getDrawingCache can return a bitmap; it
            // is left enabled afterwards.
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
            view.buildDrawingCache();
            Bitmap bitmap = view.getDrawingCache();
            File file = new File(FileUtil.getExternalCacheDir("share"), fileName);
            // The format follows the file name's extension; when BitmapUtil returns null, JPEG is
            // used. Quality is passed to compress on its 0–100 scale, which PNG ignores.
            Bitmap.CompressFormat format = BitmapUtil.getFormatByEndName(file.getAbsolutePath());
            try (
                    FileOutputStream fos = new FileOutputStream(file)
            ) {
                bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : format, quality, fos);
                fos.flush();
                // Sharing starts only after the bitmap has been written and flushed. On
                // IOException, the stack trace is printed and no chooser opens.
                shareImage(view.getContext(), title, FileUtil.getFileUri(file));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers with WxApi on every call before sharing, and returns WxApi's share result
     * unchanged.
     */
    public static boolean shareToWx(String appId, String universalLink, int scene, WXMediaMessage message, WXMediaMessage.IMediaObject messageObject) {
        return WxApi.getInstance().register(appId, universalLink).share(scene, message, messageObject);
    }
}
