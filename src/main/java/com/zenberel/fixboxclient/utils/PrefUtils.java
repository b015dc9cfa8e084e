/*
 * Reads and writes one private preferences file, always opened through the application context so
 * that callers with any context reach the same file.
 */
package com.zenberel.fixboxclient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenberel.fixboxclient.AppData;

/**
 * SharedPreferences 工具
 */
public class PrefUtils {

    private static final String PREF_NAME = "fixbox";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // Uses the app-wide context from AppData, for callers that have none of their own.
        return getString(AppData.getContext(), key);
    }

    public static String getString(Context context, String key) {
        // A missing key answers null, which matches putString removing a key when it is given
        // null.
        return prefs(context).getString(key, null);
    }

    /**
     * value 为 null 时删除该值
     */
    public static void putString(Context context, String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // a following get sees it.
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
