package com.bravimex.arguide.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.bravimex.arguide.react.ReactBridge;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.ReactQueueConfigurationImpl;
import com.facebook.react.bridge.queue.ReactQueueConfigurationSpec;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.ixralio.lib.core.CoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/**
 * Plays React Native's part on the JVM, where RN's JS engine and native bridge cannot run: takes the
 * packages that MainApplication's ReactNativeHost lists, builds a ReactApplicationContext over a
 * CatalystInstance stand-in, and hands out ReactBridge's modules and view managers by name. The JS
 * side is a recorder: each call the native side makes on a JavaScriptModule (device events,
 * view events) is kept in {@link #jsCalls}.
 */
public class ReactHost {

    /** One call from native code to a JavaScriptModule, e.g. RCTDeviceEventEmitter.emit. */
    public static class JsCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JsCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            // A proxy gets null args for a method with no parameters, so that becomes an empty
            // list rather than a null.
            this.args = args == null ? List.of() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            // The list prints in brackets, e.g. "RCTDeviceEventEmitter.emit[ON_WX_RESP, {...}]".
            return module + "." + method + args;
        }
    }

    /**
     * Events can be emitted from other threads than the test's; every add is made under this
     * list's lock.
     */
    public final List<JsCall> jsCalls = new ArrayList<>();
    public final ReactApplicationContext context;
    /**
     * Insertion order is package order, which the example prints; a module with a name already
     * present replaces the value but keeps the first position.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    public final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();

    public ReactHost(Application application) throws Exception {
        // Android's part, which Robolectric leaves out: the manifest's provider starts with the app,
        // on the application's context, in a new process (FileProvider caches its paths statically).
        Field pathCache = FileProvider.class.getDeclaredField("sCache");
        // Clearing makes the provider below read its paths afresh for this application rather than
        // reuse ones cached earlier in this JVM.
        pathCache.setAccessible(true);
        ((Map<?, ?>) pathCache.get(null)).clear();
        // The provider info comes from the merged manifest with its meta-data, as the system hands
        // it over; an undeclared provider throws NameNotFoundException here.
        new CoreProvider().attachInfo(application, application.getPackageManager().getProviderInfo(
                new ComponentName(application, CoreProvider.class), PackageManager.GET_META_DATA));
        // RN's start: the display metrics its pixel units use, and Fresco, which the stock
        // FrescoModule starts for image views.
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(application);
        // Fresco is static, so a second host in the same JVM keeps the first initialization
        // instead of initializing again.
        if (!Fresco.hasBeenInitialized()) Fresco.initialize(application);
        context = new ReactApplicationContext(application);
        context.initializeWithInstance(catalystInstance());
        for (ReactPackage reactPackage : packages(application)) {
            // RN's stock package is built by RN itself (TurboModules); this host builds the app's own.
            if (!(reactPackage instanceof ReactBridge)) continue;
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    /** The packages MainApplication's ReactNativeHost gives React Native. */
    @SuppressWarnings("unchecked")
    static List<ReactPackage> packages(Application application) throws Exception {
        ReactNativeHost host = ((ReactApplication) application).getReactNativeHost();
        // getPackages is protected, hence the reflection; invoke runs MainApplication's override,
        // which builds new package instances on every call.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // Unknown names give null; a wrong type shows up as a ClassCastException at the caller's
        // assignment, not here.
        return (T) modules.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T viewManager(String name) {
        return (T) viewManagers.get(name);
    }

    /** Puts a plain activity on screen and tells the modules, as RN's host does. */
    public Activity resumeActivity() {
        // setup takes the activity through create, start and resume before the modules hear of it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        return activity;
    }

    public ThemedReactContext themedContext() {
        // With no resumed activity the themed context wraps the application context instead.
        return new ThemedReactContext(context, context.getCurrentActivity() != null ? context.getCurrentActivity() : context);
    }

    /** A promise's rejection as JS sees it: the code and the message. */
    public static class Rejection extends RuntimeException {
        public final String code;

        Rejection(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * A Promise handed to a module's method, as RN makes one for JS: resolve completes the future
     * with its value, reject completes it with a {@link Rejection}.
     */
    public static Promise promise(CompletableFuture<Object> result) {
        return (Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("resolve")) {
                        result.complete(args[0]);
                    } else if (method.getName().equals("reject")) {
                        // A code is taken only when there are two or more arguments and the first
                        // is a String: reject("E_PATH", "no file") gives code "E_PATH", message
                        // "no file"; reject(error) gives code null and the error's message.
                        String code = args.length > 1 && args[0] instanceof String ? (String) args[0] : null;
                        String message = null;
                        // The message is the first String or Throwable after the code; none found
                        // leaves it null.
                        for (int i = code == null ? 0 : 1; i < args.length && message == null; i++) {
                            if (args[i] instanceof String) message = (String) args[i];
                            else if (args[i] instanceof Throwable) message = ((Throwable) args[i]).getMessage();
                        }
                        result.completeExceptionally(new Rejection(code, message));
                    }
                    return null;
                });
    }

    /**
     * Runs the main looper, where RN's callbacks and events arrive, until the condition holds;
     * fails after about ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 2000 rounds with a 5 ms sleep each make about ten seconds, plus the time spent running
        // the looper.
        for (int i = 0; i < 2000; i++) {
            // Runs everything already posted to the main looper, so callbacks land before the
            // condition is checked.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        throw new AssertionError("timed out");
    }

    public List<JsCall> calls(String method) {
        List<JsCall> found = new ArrayList<>();
        for (JsCall call : jsCalls) {
            if (call.method.equals(method)) found.add(call);
        }
        return found;
    }

    private CatalystInstance catalystInstance() {
        ReactQueueConfigurationImpl queues = ReactQueueConfigurationImpl.create(
                ReactQueueConfigurationSpec.createDefault(), e -> { throw new RuntimeException(e); });
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getReactQueueConfiguration":
                            return queues;
                        case "getJSModule":
                            return jsModule((Class<?>) args[0]);
                        case "hasNativeModule":
                        // Reporting not destroyed keeps the context handing out JS modules.
                        case "isDestroyed":
                            return false;
                        case "getNativeModules":
                            return modules.values();
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return null;
                    }
                });
    }

    private Object jsModule(Class<?> jsInterface) {
        return Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        // toString names the interface; no other Object method is recorded as a JS
                        // call.
                        return method.getName().equals("toString") ? jsInterface.getSimpleName() : null;
                    }
                    synchronized (jsCalls) {
                        jsCalls.add(new JsCall(jsInterface.getSimpleName(), method.getName(), args));
                    }
                    return null;
                });
    }
}
