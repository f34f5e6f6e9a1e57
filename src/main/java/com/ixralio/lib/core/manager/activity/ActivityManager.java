/*
 * Tracks live activities for the whole application by registering lifecycle callbacks on the
 * Application from CoreProvider. On creation, each activity is stored in a map keyed by its class.
 * On resume, the class of the latest resumed activity is recorded. On destruction, the entry is
 * removed only if it still holds that same instance. Lookups read this shared map, so register
 * must run before any activity is wanted; unRegister drops the callbacks and forgets all tracked
 * state.
 */
package com.ixralio.lib.core.manager.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.core.manager.SimpleActivityLifecycleCallbacks;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityManager {

  /**
   * A concurrent map, so callers iterating the values while lifecycle callbacks add or remove
   * entries, such as the locale recreation loop, do not get a ConcurrentModificationException.
   */
  private final Map<Class<? extends Activity>, Activity> mActivityMap = new ConcurrentHashMap<>();
  private Class<? extends Activity> mLastActivityClass;
  private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

  private ActivityManager() {
  }

  public static ActivityManager getInstance() {
    return ActivityHolder.instance;
  }

  public void register() {
    CoreProvider.getApplication().registerActivityLifecycleCallbacks(
        mActivityLifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {

          @Override
          public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // Keyed by class: a newer instance replaces an older one, whose destruction then
            // leaves the newer entry in place.
            mActivityMap.put(activity.getClass(), activity);
          }

          @Override
          public void onActivityResumed(@NonNull Activity activity) {
            super.onActivityResumed(activity);
            mLastActivityClass = activity.getClass();
          }

          @Override
          public void onActivityDestroyed(@NonNull Activity activity) {
            super.onActivityDestroyed(activity);
            mActivityMap.remove(activity.getClass(), activity);
          }
        });
  }

  public void unRegister() {
    if (mActivityLifecycleCallbacks != null) {
      CoreProvider.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }
    mActivityMap.clear();
    mLastActivityClass = null;
    mActivityLifecycleCallbacks = null;
  }

  public void clearAllActivity() {
    // This only asks activities to finish; their entries leave the map later, when
    // onActivityDestroyed fires for each one.
    for (final Activity activity : mActivityMap.values()) {
      if (!activity.isDestroyed() && !activity.isFinishing()) {
        activity.finish();
      }
    }
  }

  public Activity getLastActivity() {
    // Returns null when nothing has resumed yet, or when the last resumed activity's entry was
    // already removed by its destruction.
    return mLastActivityClass != null ? mActivityMap.get(mLastActivityClass) : null;
  }

  public Activity getActivity(@NonNull Class<? extends Activity> activityClass) {
    return mActivityMap.get(activityClass);
  }

  public Collection<Activity> getAllActivity() {
    // This is the map's live values view, not a copy, so it reflects later additions and removals.
    return mActivityMap.values();
  }

  /**
   * Holder class: the instance is created when getInstance first touches it.
   */
  static class ActivityHolder {
    static ActivityManager instance = new ActivityManager();
  }
}
