/*
 * Plain stand-in for the Tencent IM SDK (its runtime is a native library talking to Tencent's cloud):
 * called members only. The cloud is kept in memory in this process (TIMManager's Cloud).
 */
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    /**
     * Log settings are ignored in this stub, while the SDK applies them to its log output.
     */
    public TIMSdkConfig enableLogPrint(boolean enable) {
        return this;
    }

    public TIMSdkConfig setLogLevel(int level) {
        return this;
    }

    public TIMSdkConfig setLogPath(String path) {
        return this;
    }
}
