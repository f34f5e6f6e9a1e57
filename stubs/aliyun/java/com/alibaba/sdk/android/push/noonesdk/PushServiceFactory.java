/*
 * Plain stand-in for Aliyun's push SDK (not served here; its service is a cloud). The service
 * answers from what it was given: registration gives this device an id, accounts and tags are kept
 * in memory, and a call that is not possible (before init or registration, unknown account or tag)
 * ends in onFailed.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushServiceFactory {
    private static Context appContext;
    private static final Service service = new Service();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    /**
     * Registration, accounts and tags stay in this object: register makes a random id locally and
     * every callback runs at once on the caller's thread, whereas Aliyun's SDK registers and binds
     * through its push cloud and answers asynchronously.
     */
    private static class Service implements CloudPushService {
        private String deviceId;
        private String account;
        private final Set<String> tags = new HashSet<>();

        @Override
        public void register(Context context, CommonCallback callback) {
            if (appContext == null) {
                callback.onFailed("not_init", "PushServiceFactory.init was not called");
                return;
            }
            if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
            callback.onSuccess(deviceId);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (deviceId == null || TextUtils.isEmpty(account)) {
                callback.onFailed(deviceId == null ? "not_registered" : "bad_account", "cannot bind " + account);
                return;
            }
            this.account = account;
            callback.onSuccess(account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            if (account == null) {
                callback.onFailed("no_account", "no account is bound");
                return;
            }
            account = null;
            callback.onSuccess("unbound");
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (deviceId == null || tags == null || tags.length == 0 || target != DEVICE_TARGET) {
                callback.onFailed(deviceId == null ? "not_registered" : "bad_tags", "cannot bind tags");
                return;
            }
            this.tags.addAll(Arrays.asList(tags));
            callback.onSuccess(String.join(",", this.tags));
        }

        @Override
        public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) {
            if (deviceId == null || tags == null || !this.tags.containsAll(Arrays.asList(tags))) {
                callback.onFailed(deviceId == null ? "not_registered" : "unknown_tag", "cannot unbind tags");
                return;
            }
            this.tags.removeAll(Arrays.asList(tags));
            callback.onSuccess(String.join(",", this.tags));
        }
    }
}
