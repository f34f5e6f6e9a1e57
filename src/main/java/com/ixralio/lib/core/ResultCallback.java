package com.ixralio.lib.core;

/**
 * 请求结果的回调
 */

public interface ResultCallback<Result> {
    /**
     * 成功
     */
    void onSuccess(Result result);

    /**
     * 失败
     */
    void onFailure(String message);
}
