package com.ixralio.lib.core.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class TextUtil {

    /**
     * True when any of the texts is null or empty.
     */
    public static boolean isEmpty(String... texts) {
        // With no texts at all the result is false.
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) return true;
        }
        return false;
    }

    public static boolean isUrl(String text) {
        // matches requires the whole text to be a URL, not merely to contain one.
        return !TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches();
    }
}
