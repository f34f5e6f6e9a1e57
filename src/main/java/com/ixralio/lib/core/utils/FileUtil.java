package com.ixralio.lib.core.utils;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ixralio.lib.core.CoreProvider;

import java.io.File;
import java.util.Locale;

/**
 * 文件处理工具
 */
public class FileUtil {

    /**
     * 获取外置{@link File} file 目录
     *
     * @param type 目录名字
     * @return file dir
     */
    public static File getExternalFilesDir(String type) {
        return CoreProvider.getApplication().getExternalFilesDir(type);
    }

    /**
     * 获取外置{@link File} cache 目录
     *
     * @return cache  dir
     */
    public static File getExternalCacheDir() {
        return CoreProvider.getApplication().getExternalCacheDir();
    }

    /**
     * 获取外置{@link File} cache 目录
     *
     * @param type 目录名字
     * @return cache  dir
     */
    public static File getExternalCacheDir(String type) {
        // The type directory is created under the external cache dir if missing; the mkdirs result
        // is not checked, so the returned File may not exist.
        File file = new File(getExternalCacheDir(), type);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 文件转Uri(处理FileProvider)
     *
     * @param file 文件
     * @return uri
     */
    public static Uri getFileUri(File file) {
        // A null file gives Uri.EMPTY rather than null, so callers can pass the result on without
        // a null check.
        if (file == null) {//文件为空返回空的Uri,避免返回Null
            return Uri.EMPTY;
        }
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//android 7.0及以上
            fileUri = FileProvider.getUriForFile(CoreProvider.getApplication(),
                    CoreProvider.authorities, file);//使用FileProvider
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 文件大小格式化
     *
     * @param fileSize bytes
     * @return 格式化后的字符串
     */
    public static String formatSize(long fileSize) {
        // Thresholds are 1024, 1024² and 1024³ bytes with one decimal, e.g. 1536 gives "1.5KB" and
        // 1048576 gives "1.0MB"; float division can round very large sizes.
        if (fileSize < 1024) {
            return fileSize + "B";
        } else if (fileSize < 1048576) {
            return String.format(Locale.CHINA, "%.1f", (float) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            return String.format(Locale.CHINA, "%.1f", (float) fileSize / 1024 / 1024) + "MB";
        } else {
            return String.format(Locale.CHINA, "%.1f", (float) fileSize / 1024 / 1024 / 1024) + "GB";
        }
    }

}
