/*
 * Maps the ending of a file name to an Android bitmap compression format, matching without regard
 * to letter case.
 */
package com.ixralio.lib.core.utils;

import android.graphics.Bitmap;

/**
 * 图片操作相关方法
 */
public class BitmapUtil {

    /**
     * 根据文件名结尾获取Bitmap的压缩格式
     *
     * @param fileNameEndWith 文件名结尾
     * @return compress format
     */
    public static Bitmap.CompressFormat getFormatByEndName(String fileNameEndWith) {
        // Lower-casing first lets "Photo.JPG" or ".PNG" match; a null argument throws
        // NullPointerException here.
        fileNameEndWith = fileNameEndWith.toLowerCase();
        Bitmap.CompressFormat result = null;
        if (fileNameEndWith.endsWith(".jpg") || fileNameEndWith.endsWith(".jpeg")) {
            result = Bitmap.CompressFormat.JPEG;
        } else if (fileNameEndWith.endsWith(".png")) {
            result = Bitmap.CompressFormat.PNG;
        } else if (fileNameEndWith.endsWith(".webp")) {
            result = Bitmap.CompressFormat.WEBP;
        }
        // Null comes back for any other ending, e.g. ".gif" or a name with no extension.
        return result;
    }

}
