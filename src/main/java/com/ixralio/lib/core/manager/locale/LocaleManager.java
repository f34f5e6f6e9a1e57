/*
 * Switches the app's language at runtime by rewriting the configuration of the shared Resources,
 * saving the choice through LocaleSp, and recreating every activity that ActivityManager tracks.
 * Recreated activities pick up the new configuration because AbsActivity routes its base context
 * through attachBaseContext here.
 */
package com.ixralio.lib.core.manager.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixralio.lib.core.CoreProvider;
import com.ixralio.lib.core.manager.activity.ActivityManager;

import java.util.Locale;

/**
 * 管理语言的切换，并使之全局生效
 */
public class LocaleManager {

  private Resources mResources;
  private Locale mDefaultLocale;

  private LocaleManager() {
    // Captured once, at the first getInstance call, and used as the target when changeLocale
    // receives null.
    this.mDefaultLocale = Locale.getDefault();
    this.mResources = CoreProvider.getRes();
  }

  private static class Holder {
    private static final LocaleManager INSTANCE = new LocaleManager();
  }

  public static LocaleManager getInstance() {
    return Holder.INSTANCE;
  }

  /**
   * 改变语言
   *
   * @param targetLocale 目标语言
   */
  public void changeLocale(@Nullable Locale targetLocale) {
    final Configuration configuration = mResources.getConfiguration();
    final DisplayMetrics dm = mResources.getDisplayMetrics();

    if (targetLocale == null) {
      targetLocale = mDefaultLocale;
    }
    // When the target is already current, nothing is saved or recreated. Example: if en_US was
    // captured at startup and the user later switched to zh_CN, changeLocale(null) targets en_US
    // and goes ahead.
    if (targetLocale.equals(Locale.getDefault())) return;

    configuration.locale = targetLocale;
    Locale.setDefault(targetLocale);
    configuration.setLayoutDirection(targetLocale);
    mResources.updateConfiguration(configuration, dm);

    LocaleSp.saveLocale(targetLocale);

    // 重建所有界面，以应用语言
    for (final Activity activity : ActivityManager.getInstance().getAllActivity()) {
      activity.recreate();
    }
  }

  /**
   * 附加资源
   *
   * @param context Context
   * @return 改变资源后的Context
   */
  public Context attachBaseContext(@NonNull Context context) {
    if (mResources == null) return context;
    return context.createConfigurationContext(mResources.getConfiguration());
  }
}
