/*
 * Keeps the default shared preferences in a static field. init must run before getBoolean or save,
 * because until then preferences is null. save uses apply, so later reads see the new value at
 * once while the write reaches disk in the background.
 */
package com.jg.copypasteanytextonphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in the default shared preferences. CopyInstance hands it the context.
 */
public class SharedPreferencesHelper {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
