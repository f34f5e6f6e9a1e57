/*
 * A React Native module that compresses the .jpg and .png files in one directory with Luban. It
 * runs on a background thread and writes the results back into the same directory under their
 * original names. The promise resolves with the directory path, or rejects with code -1 for an
 * empty path, -2 for a missing path, or -3 for any exception.
 */
package com.bravimex.arguide.react.module.picture;

import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;


@ReactModule(name = PictureModule.NAME)
public class PictureModule extends ReactContextBaseJavaModule {
    static final String NAME = "PictureModule";

    public PictureModule(@Nonnull ReactApplicationContext context) {
        super(context);
    }

    @Nonnull
    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void compress(String dirPath, Promise promise) {
        // TextUtils.isEmpty covers both null and "", so neither reaches the thread.
        if (TextUtils.isEmpty(dirPath)) {
            promise.reject("-1", "路径为空");
            return;
        }

        // Luban's get() compresses synchronously and does file IO, so the work runs on its own
        // thread, and the promise is settled from that thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<String> paths = new ArrayList<>();
                    File srcDir = new File(dirPath);
                    if (!srcDir.exists()) {
                        promise.reject("-2", "路径不正确: " + dirPath);
                        return;
                    }
                    // Only direct children are listed, and the suffix match is case-sensitive, so
                    // "a.JPG" is skipped. If the path exists but is not a directory, listFiles
                    // returns null; the loop below then throws and ends in the -3 rejection.
                    File[] fileList = srcDir.listFiles(pathname -> {
                        String path = pathname.getAbsolutePath();
                        if (TextUtils.isEmpty(path)) {
                            return false;
                        }
                        return path.endsWith(".jpg") || path.endsWith(".png");
                    });
                    for (File file : fileList) {
                        paths.add(file.getAbsolutePath());
                    }

                    // Luban skips files under its ignoreBy threshold of 50 KB. The output goes to
                    // the source directory, and the rename listener keeps each file's name, so
                    // compressed files take the place of the originals.
                    Luban.with(getReactApplicationContext())
                            .load(paths)
                            .ignoreBy(50)
                            .setTargetDir(dirPath)
                            .setRenameListener(new OnRenameListener() {
                                @Override
                                public String rename(String path) {
                                    // The name is the last path segment, e.g. "/sdcard/pics/a.jpg"
                                    // gives "a.jpg".
                                    String[] segments = path.split("/");
                                    return segments[segments.length - 1];
                                }
                            })
                            .get();


                    // The resolved value is the input directory, not a list of output files.
                    promise.resolve(dirPath);
                } catch (Exception e) {
                    Log.e(NAME, "compress error: " + e.getMessage());
                    promise.reject("-3", "picture compress failure: " + e.getMessage());
                }
            }
        }.start();
    }
}
