/*
 * Keeps one shared OkHttp client behind a holder-class singleton and builds GET and POST calls on
 * it without executing them. A client given to setOkHttpClient before the first getInstance call
 * replaces the default one, which uses 15-second connect, read and write timeouts. The constructor
 * then clears the static slot. Callers execute or enqueue the returned Call themselves.
 */
package com.ixralio.lib.core.utils;

import com.orhanobut.logger.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtil {

    private OkHttpClient okHttpClient;

    private static OkHttpClient customOkHttpClient = null;

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient == null) return;
        OkHttpUtil.customOkHttpClient = okHttpClient;
    }

    public static OkHttpUtil getInstance() {
        return HOLDER.INSTANCE;
    }

    private OkHttpUtil() {
        this.okHttpClient = null == customOkHttpClient ? new OkHttpClient.Builder()
                //设置超时
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build() : customOkHttpClient;
        customOkHttpClient = null;
    }

    public Call getRequest(String url) {
        //将url中的 {} 转义为 %7B %7D
        String newUrl = url.replace("}", "%7D")
                .replace("{", "%7B");
        // A URL that OkHttp cannot parse makes url() throw IllegalArgumentException here, before
        // any Call exists.
        Request request = new Request.Builder()
                .url(newUrl)
                .get()
                .build();

        return okHttpClient.newCall(request);
    }

    public Call postRequest(RequestBody body, String url) {
        Logger.d(body);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // The body is sent as given; its media type comes from the caller's RequestBody.
        return okHttpClient.newCall(request);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private static class HOLDER {
        private static OkHttpUtil INSTANCE = new OkHttpUtil();
    }
}
