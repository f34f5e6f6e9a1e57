/*
 * Hosts React Native with RN's stock package and ReactBridge, and keeps the application in a
 * static field for code without a Context.
 */
package com.bravimex.arguide;

import android.app.Application;
import android.content.Context;

import com.bravimex.arguide.react.ReactBridge;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.Arrays;
import java.util.List;

/**
 * The app: hosts React Native with RN's stock package and this app's ReactBridge.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Null until onCreate runs.
     */
    private static Context context;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, RN loads its bundled JS and not a dev server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // ReactHost reads this list by reflection and builds only the ReactBridge entry.
            return Arrays.asList(new MainReactPackage(), new ReactBridge());
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    public static Context getContext() {
        return context;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // SoLoader must be set up before React Native loads its native libraries.
        SoLoader.init(this, false);
    }
}
