/*
 * Saves the chosen locale in its toString form, such as zh_CN, in a private preferences file, and
 * maps it back to an available Locale on load by a case-insensitive match.
 */
package com.ixralio.lib.core.manager.locale;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.ixralio.lib.core.CoreProvider;

import java.util.Locale;

public class LocaleSp {
    private static final String FILE_NAME = "locale_config";
    private static final String LOCALE_KEY = "locale";

    private static SharedPreferences getSP() {
        return CoreProvider.getSP(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLocale(@NonNull Locale locale) {
        getSP().edit().putString(LOCALE_KEY, locale.toString()).apply();
    }

    @NonNull
    public static Locale loadLocale() {
        // With nothing stored, the tag defaults to the current default locale, so the result is
        // either an equal available locale or that default.
        final String tag = getSP().getString(LOCALE_KEY, Locale.getDefault().toString());
        final Locale[] locales = Locale.getAvailableLocales();
        for (final Locale locale : locales) {
            if (locale.toString().equalsIgnoreCase(tag)) {
                return locale;
            }
        }
        return Locale.getDefault();
    }
}
