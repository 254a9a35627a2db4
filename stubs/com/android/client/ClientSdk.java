/*
 * STAND-IN for the ad service's SDK, which is not available here. It shows no ads and makes no
 * network calls: each member only logs its call under the tag "ClientSdk".
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ClientSdk {

    private static final String TAG = "ClientSdk";

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate " + activity.getClass().getSimpleName());
    }

    public static void onStart() {
        Log.d(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onStop() {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public static void show(String placement) {
        Log.d(TAG, "show " + placement);
    }
}
