/*
 * Image view that accepts "mipmap:" sources by refilling the parent ReactImageView's source list
 * itself, through reflection, with SupportImageSource entries. setSource passes plain non-empty
 * arrays to the parent unchanged. It sends null or empty arrays, and arrays holding "mipmap:", to
 * proxySetSource. When the reflected fields cannot be reached, it falls back to the parent's
 * setSource.
 */
package com.ixralio.lib.react.module.image;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.views.image.GlobalImageLoadListener;
import com.facebook.react.views.image.ReactImageView;
import com.facebook.react.views.imagehelper.ImageSource;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 代理 mSources 以支持 mipmap: 形式的图片资源.
 *
 */
public class ReactImage extends ReactImageView {

    private static final String TAG = "ReactImage";

    public ReactImage(Context context,
                      AbstractDraweeControllerBuilder draweeControllerBuilder,
                      GlobalImageLoadListener globalImageLoadListener,
                      Object callerContext) {
        super(context, draweeControllerBuilder, globalImageLoadListener, callerContext);
    }

    @Override
    public void setSource(ReadableArray sources) {
        // The "mipmap:" test runs on the string form of the whole array, so one such entry
        // anywhere sends every source through the proxy path.
        if (sources != null && sources.size() > 0 && !sources.toString().contains("mipmap:")) {
            super.setSource(sources);
            return;
        }
        try {
            proxySetSource(sources);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            super.setSource(sources);
        }
    }

    private void proxySetSource(ReadableArray sources)
            throws NoSuchFieldException, IllegalAccessException {
        // When this class is used directly, this resolves to ReactImageView, the class that
        // declares mSources and mIsDirty.
        Class<?> clazz = getClass().getSuperclass();
        if (clazz == null) {
            return;
        }
        final Field mSourcesField = clazz.getDeclaredField("mSources");
        mSourcesField.setAccessible(true);
        List<ImageSource> resources = (List<ImageSource>) mSourcesField.get(this);
        if (resources == null) {
            Log.w(TAG, "setSource: mSources == null !!");
            return;
        }
        // Field.get returns the parent's own list object, so clearing it and adding to it change
        // the view's sources directly.
        resources.clear();
        // A null or empty array takes the else branch, so the cleared list still ends with one
        // source rather than none.
        if (sources != null && sources.size() != 0) {
            // A single source is built through the two-argument constructor, which sets width and
            // height to 0.0. When there are several sources, each one takes its width and height
            // from its own map.
            if (sources.size() == 1) {
                ReadableMap source = sources.getMap(0);
                String uri = source.getString("uri");
                ImageSource imageSource = new SupportImageSource(getContext(), uri);
                resources.add(imageSource);
                if (Uri.EMPTY.equals(imageSource.getUri())) {
                    warnImageSource(uri);
                }
            } else {
                for (int idx = 0; idx < sources.size(); idx++) {
                    ReadableMap source = sources.getMap(idx);
                    String uri = source.getString("uri");
                    ImageSource imageSource =
                            new SupportImageSource(getContext(), uri, source.getDouble("width"), source.getDouble("height"));
                    resources.add(imageSource);
                    if (Uri.EMPTY.equals(imageSource.getUri())) {
                        warnImageSource(uri);
                    }
                }
            }
        } else {
            // 无图片时，使用占位图片
            resources.add(new SupportImageSource(getContext(), "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        }
        // Sets the parent's mIsDirty flag only after the list has been rebuilt, marking the view
        // for an update with the new sources.
        Field mIsDirtyField = clazz.getDeclaredField("mIsDirty");
        mIsDirtyField.setAccessible(true);
        mIsDirtyField.set(this, true);
    }

    private void warnImageSource(String uri) {
    }
}
