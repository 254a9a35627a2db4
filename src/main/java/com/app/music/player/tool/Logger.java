package com.app.music.player.tool;

import android.util.Log;

/**
 * Writes the app's messages to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "MusicPlayer";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
