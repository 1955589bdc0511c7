/*
 * Keeps values in a private SharedPreferences file named "remember". Objects are written as JSON
 * by one shared Gson instance, and strings, ints and booleans are written as they are. Each call
 * looks the file up again through prefs(), so App.getAppContext() must already return a context.
 */
package com.welvelin.android.views.drawingsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.welvelin.android.App;

/**
 * Small key-value store over the app's SharedPreferences; objects are kept as Gson JSON.
 */
public class Remember {

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("remember", Context.MODE_PRIVATE);
    }

    public static void putObject(String key, Object value) {
        // apply() queues the disk write, but a read made straight after already sees the new
        // value.
        prefs().edit().putString(key, gson.toJson(value)).apply();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static <T> T getObject(String key, Class<T> clazz) {
        // A null default tells a missing key apart from a stored one.
        String json = prefs().getString(key, null);
        // Gson builds a new object from the stored JSON. Changes to the returned object are kept
        // only if it is passed to putObject again.
        return json == null ? null : gson.fromJson(json, clazz);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
