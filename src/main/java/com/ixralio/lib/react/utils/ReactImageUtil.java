/*
 * Turns React Native image data into Android objects. decodeImageSource builds one ImageSource
 * from an array of source maps. getBitmapFromUri loads a Bitmap according to the uri's scheme:
 * http and https are fetched asynchronously through OkHttpUtil, while resource and other uris are
 * read synchronously on the calling thread. Results reach the caller only through the
 * ResultCallback, on whichever thread produces them.
 */
package com.ixralio.lib.react.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.imagehelper.ImageSource;
import com.ixralio.lib.core.ResultCallback;
import com.ixralio.lib.core.net.HttpCallback;
import com.ixralio.lib.core.utils.OkHttpUtil;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class ReactImageUtil {

   /**
    * Returns null for a null or empty array; every entry needs a "uri" key, and when there are two
    * or more entries, numeric "width" and "height" keys as well.
    */
   public static ImageSource decodeImageSource(Context context, ReadableArray sources) {
        if (sources == null || sources.size() == 0) {
            return null;
        }

        ImageSource result = null;
        // A single entry is built without size. With several entries, each non-null map overwrites
        // result, so the last one wins: three maps yield an ImageSource for the third.
        if (sources.size() == 1) {
            ReadableMap source = sources.getMap(0);
            if (source != null) {
                result = new ImageSource(context, source.getString("uri"));
            }
        } else {
            for (int i = 0; i < sources.size(); i++) {
                ReadableMap map = sources.getMap(i);
                if (map != null) {
                    String uri = map.getString("uri");
                    result = new ImageSource(context, uri,
                            map.getDouble("width"),
                            map.getDouble("height")
                    );
                }
            }
        }
        return result;
   }

    /**
     * 根据 Uri 获取图片信息
     */
    public static void getBitmapFromUri(Context context, Uri uri, ResultCallback<Bitmap> callback) throws IOException {
        // An empty uri is reported through onFailure, and the method returns before any loading
        // starts.
        if (uri.equals(Uri.EMPTY)) {
            callback.onFailure("uri is empty !");
            return;
        }

        // Appending "" turns a null scheme into the text "null", so the equals checks never see
        // null and such uris fall through to the else branch.
        String scheme = uri.getScheme() + "";
        String stringUri = uri.toString();
        if (scheme.equals("http") || scheme.equals("https")) {
            OkHttpUtil.getInstance().getRequest(uri.toString())
                    .enqueue(new HttpCallback() {
                        @Override
                        protected void onSuccess(ResponseBody responseBody) throws IOException {
                            // The callback runs on the HTTP callback thread, not the caller's.
                            super.onSuccess(responseBody);
                            // The stream is closed after decoding, and the callback receives
                            // whatever decodeStream returns, which is null when the bytes are not
                            // a decodable image.
                            InputStream is = responseBody.byteStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            //关闭我的流
                            is.close();
                            callback.onSuccess(bitmap);
                        }

                        @Override
                        protected void onFailure(int code, String msg) {
                            super.onFailure(code, msg);
                            callback.onFailure(msg);
                        }
                    });
        } else {
            if (stringUri.startsWith("res:/")) {
                Resources res = context.getResources();
                // The text after "res:/" is parsed with Integer.decode, so it may be decimal or
                // 0x-prefixed hex: "res:/0x10" gives 16. Non-numeric text throws
                // NumberFormatException.
                int resId = Integer.decode(stringUri.replace("res:/", ""));
                callback.onSuccess(BitmapFactory.decodeResource(res, resId));
            } else {
                // Other schemes go to MediaStore, and its IOException propagates to the caller
                // instead of reaching onFailure.
                callback.onSuccess(MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri));
            }
        }
    }
}
