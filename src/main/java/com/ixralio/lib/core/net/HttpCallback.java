/*
 * Adapts the OkHttp callback into success and failure hooks for subclasses. Transport errors
 * report code -1 with the exception message, which may be null. Non-2xx responses, or a missing
 * body, report the HTTP status code instead. Each base hook calls onFinished, so an override that
 * skips super never reaches it.
 */
package com.ixralio.lib.core.net;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpCallback implements Callback {

    private static final String TAG = "HttpCallback";

    public HttpCallback() {
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        final String msg = e.getMessage();
        Log.e(TAG, "onFailure: " + msg);
        onFailure(-1, msg);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null) {
            onSuccess(body);
        } else {
            // The failure reads no body, so the response is closed here.
            response.close();
            onFailure(response.code(), "Sever response exception !");
        }
    }

    protected void onSuccess(@NonNull ResponseBody body) throws IOException {
        onFinished();
    }

    protected void onFailure(int code, String msg) {
        onFinished();
    }

    protected void onFinished() {
    }
}
