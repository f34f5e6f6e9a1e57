/*
 * Keeps started React root views in a map keyed by module name, held by one shared instance that
 * Holder creates on first use. load starts a module once and keeps its view, getRootView returns
 * it for reuse, unLoad drops it, and resetContext swaps a view's Android context by reflection.
 */
package com.bravimex.arguide.react;

import android.content.Context;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 预加载 rn bundle
 */
public class RNPreloadBundle {

    private Map<String, ReactRootView> cache = new HashMap<>();

    public static RNPreloadBundle getInstance() {
        return Holder.instance;
    }

    public void load(ReactRootView reactRootView, ReactInstanceManager mReactInstanceManager, String moduleName) {
        // A second load for a cached name returns early, so the passed view is not started and the
        // first view stays.
        if (cache.containsKey(moduleName)) {
            return;
        }
        reactRootView.startReactApplication(mReactInstanceManager, moduleName);
        cache.put(moduleName, reactRootView);
    }

    public void unLoad(String moduleName) {
        cache.remove(moduleName);
    }

    public void resetContext(ReactRootView rootView, Context context) throws NoSuchFieldException, IllegalAccessException {
        Class<View> viewClass = View.class;
        // Writes View's private mContext field; a missing field throws NoSuchFieldException to the
        // caller.
        Field mContext = viewClass.getDeclaredField("mContext");
        mContext.setAccessible(true);
        mContext.set(rootView, context);
    }

    public ReactRootView getRootView(String moduleName) {
        return cache.get(moduleName);
    }

    private static class Holder {
        private static RNPreloadBundle instance = new RNPreloadBundle();
    }
}
