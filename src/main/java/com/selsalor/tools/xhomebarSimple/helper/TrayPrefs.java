/*
 * A thin static wrapper over one private SharedPreferences file. Each getter returns the caller's
 * default when the key is absent, and each put commits one key in its own edit.
 */
package com.selsalor.tools.xhomebarSimple.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file that the settings screen and the services share.
 */
public final class TrayPrefs {
    private static final String FILE_NAME = "tray_prefs";

    private TrayPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app. Every caller reaches the same file through
        // FILE_NAME.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk in the background. A reader in the same
        // process sees the value immediately, but the write reports no success or failure.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
