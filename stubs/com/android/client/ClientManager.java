/*
 * STAND-IN for the ad service's splash and banner manager, which is not available here. It shows
 * no ads: each member only logs its call under the tag "ClientManager", and the listener is never
 * called back.
 */
package com.android.client;

import android.app.Activity;
import android.util.Log;

public class ClientManager {

    private static final String TAG = "ClientManager";

    /**
     * Ad events; the stand-in sends none.
     */
    public static class Listener {
    }

    public static void init(Activity activity, Listener listener) {
        Log.d(TAG, "init " + activity.getClass().getSimpleName());
    }

    public static void start() {
        Log.d(TAG, "start");
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void pause() {
        Log.d(TAG, "pause");
    }

    public static void stop() {
        Log.d(TAG, "stop");
    }

    public static void destroy() {
        Log.d(TAG, "destroy");
    }

    public static void refresh(String placement, int count) {
        Log.d(TAG, "refresh " + placement + " " + count);
    }

    public static void release(String placement) {
        Log.d(TAG, "release " + placement);
    }
}
