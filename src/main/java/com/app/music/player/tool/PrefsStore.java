/*
 * Singleton access to one private SharedPreferences file, opened from the first context passed in
 * and reused afterwards, whatever context later calls supply. Every accessor rejects a null
 * context or key with a NullPointerException before touching storage.
 */
package com.app.music.player.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static PrefsStore instance = null;
    private SharedPreferences preferences = null;

    private PrefsStore() {
    }

    private SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("_MusicPlayer", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public String getString(Context context, String key, String defaultValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getString is Null");
        } else if (key != null) {
            // Returns defaultValue when the key was never stored.
            return getPreferences(context).getString(key, defaultValue);
        } else {
            throw new NullPointerException("the key transfer to ShareFile for getString is Null");
        }
    }

    public void putValue(Context context, String key, Object value) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile is Null");
        }
        if (key == null) {
            throw new NullPointerException("the key transfer to ShareFile is Null");
        }
        SharedPreferences.Editor editor = null;
        // Only String, Boolean and Integer values are written; any other type, a Long or a null
        // value for example, leaves storage unchanged without an error.
        if (value instanceof String) {
            editor = getPreferences(context).edit().putString(key, String.valueOf(value));
        } else if (value instanceof Boolean) {
            editor = getPreferences(context).edit().putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor = getPreferences(context).edit().putInt(key, (Integer) value);
        }
        if (editor != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right afterwards already sees the new value.
            editor.apply();
        }
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) {
            throw new NullPointerException("the context transfer to ShareFile for getBoolean is Null");
        } else if (key != null) {
            // The default is returned when the key was never stored; PlayNannyService relies on
            // this to treat the lock-screen switch as on.
            return getPreferences(context).getBoolean(key, defaultValue);
        } else {
            throw new NullPointerException("the key transfer to ShareFile for getBoolean is Null");
        }
    }
}
