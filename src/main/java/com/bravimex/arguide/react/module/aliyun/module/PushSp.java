/*
 * Keeps one push payload as a string under a single key in a private preferences file. Objects are
 * saved as JSON through Gson and strings as they are; loadData returns the raw string or parses it
 * into the requested class.
 */
package com.bravimex.arguide.react.module.aliyun.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.core.utils.GsonUtil;

/**
 * 推送通知使用的sp
 */
public class PushSp {

    private static final String FILE_NAME = "AliYun_Push";
    private static final String DATA_KEY = "data";

    private static SharedPreferences getSP() {
        return CoreProvider.getSP(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Object data) {
        // Null input is ignored, keeping any earlier data.
        if (data == null) return;
        getSP().edit()
                .putString(DATA_KEY, GsonUtil.getInstance().toJson(data))
                .apply();
    }

    public static void saveData(String data) {
        // Null or empty strings are ignored rather than clearing the key.
        if (TextUtils.isEmpty(data)) return;
        getSP().edit()
                .putString(DATA_KEY, data)
                .apply();
    }

    public static <T> T loadData(Object clazz) {
        String stored = getSP().getString(DATA_KEY, "");
        // A missing or empty value gives null.
        if (TextUtils.isEmpty(stored)) return null;
        // Identity check: String.class returns the stored text unparsed; any other class is parsed
        // by Gson.
        if (clazz == String.class) return (T) stored;
        return GsonUtil.getInstance().toObj(stored, clazz);
    }

    public static void deleteData() {
        getSP().edit()
                .remove(DATA_KEY)
                .apply();
    }
}
