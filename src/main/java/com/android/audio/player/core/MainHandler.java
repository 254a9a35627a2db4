package com.android.audio.player.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 * One Handler on the main looper, to which the players post their fades and progress.
 */
public class MainHandler {

    private static Handler handler = null;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
