/*
 * View manager that creates ReactImage views in place of the stock ReactImageView, using the
 * parent's controller builder and caller context. It reads the parent's global image load listener
 * by reflection. If the field is missing or unreadable, it prints the stack trace and the view
 * gets a null listener.
 */
package com.ixralio.lib.react.module.image;

import android.util.Log;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.image.GlobalImageLoadListener;
import com.facebook.react.views.image.ReactImageManager;
import com.facebook.react.views.image.ReactImageView;

import java.lang.reflect.Field;

public class ReactImageViewManager extends ReactImageManager {

    private static final String TAG = "ReactImageViewManager";

    public ReactImageViewManager() {
        Log.d(TAG, "ReactImageViewManager: ");
    }

    @Override
    public ReactImageView createViewInstance(ThemedReactContext context) {
        GlobalImageLoadListener globalImageLoadListener = null;
        try {
            // For this class itself, getSuperclass gives ReactImageManager, where
            // mGlobalImageLoadListener is declared.
            final Class<?> clazz = this.getClass().getSuperclass();
            if (clazz != null) {
                final Field field = clazz.getDeclaredField("mGlobalImageLoadListener");
                field.setAccessible(true);
                globalImageLoadListener = (GlobalImageLoadListener) field.get(this);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return new ReactImage(context,
                getDraweeControllerBuilder(),
                globalImageLoadListener,
                getCallerContext());
    }
}
