package com.android.audio.player.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A wrapper class that manipulates the shared preferences.
 * 轻型数据存储
 */
public class SettingsStore {

    // 单例
    private static SettingsStore instance;
    // 存储数据
    private SharedPreferences preferences = null;

    // 私有构造器
    private SettingsStore() {
    }

    /**
     * Return the shared preferences file of this application.
     *
     * @param context Instance of an android context.
     * @return An instance of the android {@link SharedPreferences} class
     */
    private SharedPreferences getPreferences(Context context) {
        // The preferences are cached from the first context passed in; later contexts are not used
        // to look them up again.
        if (preferences == null) {
            // All values live in the private preferences file "_MusicPlayer".
            preferences = context.getSharedPreferences("_MusicPlayer", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Return the instance of SettingStore
     *
     * @return Instance of this class
     */
    public static SettingsStore getInstance() {
        // The outer check avoids locking once created; the inner check keeps two racing threads
        // from creating two instances.
        if (instance == null) {
            synchronized (SettingsStore.class) {
                if (instance == null) {
                    instance = new SettingsStore();
                }
            }
        }
        return instance;
    }

    /**
     * Get a string from the preference file
     *
     * @param context      Instance of an android context
     * @param key          The key that maps the string
     * @param defaultValue The value that will be returned if no mapping is found
     * @return The value mapped to the key
     */
    public  String getString(Context context, String key, String defaultValue){
        // A null context or key is rejected here with a descriptive message instead of failing
        // inside SharedPreferences.
        if(context == null){
            throw new NullPointerException("the context transfer to ShareFile for getString is Null");
        }

        if(key == null){
            throw new NullPointerException("the key transfer to ShareFile for getString is Null");
        }

        // If the value stored under the key is not a string, SharedPreferences throws
        // ClassCastException.
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Write a value to the preference file
     *
     * @param context Instance of an android context
     * @param key The key that maps the value
     * @param value The value to write to the preference file
     */
    public void putValue(Context context, String key, Object value){
        if(context == null){
            throw new NullPointerException("the context transfer to ShareFile is Null");
        }

        if(key == null){
            throw new NullPointerException("the key transfer to ShareFile is Null");
        }

        // Only String, Boolean and Integer are written; any other type, including null and Long,
        // is ignored without error.
        if (value instanceof String) {
            // apply() updates memory at once and writes to disk in the background, without
            // reporting a result.
            getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
        } else if (value instanceof Boolean) {
            getPreferences(context).edit().putBoolean(key, ((Boolean) value).booleanValue()).apply();
        } else if (value instanceof Integer) {
            getPreferences(context).edit().putInt(key, ((Integer) value).intValue()).apply();
        }
    }

    /**
     * Get a boolean from the preference file
     *
     * @param context      Instance of an android context
     * @param key          The key that maps the string
     * @param defaultValue The value that will be returned if no mapping is found
     * @return The value mapped to the key
     */
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getBoolean is Null");
        } else if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile for getBoolean is Null");
        } else {
            // If the value stored under the key is not a boolean, SharedPreferences throws
            // ClassCastException.
            return getPreferences(context).getBoolean(key, defaultValue);
        }
    }

}
