/*
 * Wraps React Native bridge promises. doPromise runs a caller-supplied action only when a promise
 * exists. SimplePromise is a Promise whose resolve and reject overloads all do nothing, so code
 * that demands a Promise can be called when no JavaScript side is waiting for the result.
 */
package com.ixralio.lib.react.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.ixralio.lib.core.IAction;

import javax.annotation.Nonnull;

/**
 * Promise 的工具类
 */
public class PromiseUtil {
    
    /**
     * A null promise skips the action, so the action never receives null; the action itself must
     * be non-null whenever the promise is.
     */
    public static void doPromise(Promise promise, IAction<Promise> action) {
        if (promise == null) {
            return;
        }
        action.doAction(promise);
    }

    
    /**
     * Each override ignores its arguments, so any value or error passed in is discarded without
     * effect.
     */
    public static class SimplePromise implements Promise {

        @Override
        public void resolve(Object value) {

        }

        @Override
        public void reject(String code, String message) {

        }

        @Override
        public void reject(String code, Throwable throwable) {

        }

        @Override
        public void reject(String code, String message, Throwable throwable) {

        }

        @Override
        public void reject(String message) {

        }

        @Override
        public void reject(Throwable throwable) {

        }

        @Override
        public void reject(String code, @Nonnull WritableMap writableMap) {

        }

        @Override
        public void reject(String code, Throwable throwable, WritableMap writableMap) {

        }

        @Override
        public void reject(String code, String message, @Nonnull WritableMap writableMap) {

        }

        @Override
        public void reject(Throwable throwable, WritableMap writableMap) {

        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap writableMap) {

        }
    }
}
