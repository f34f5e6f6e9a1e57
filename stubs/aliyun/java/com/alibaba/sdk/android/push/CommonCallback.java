/*
 * Plain stand-in for Aliyun's push SDK (not served here; its service is a cloud): the result
 * callback PushModule passes.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
