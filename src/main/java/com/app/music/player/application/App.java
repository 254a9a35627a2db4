/*
 * In the main app process only, stores this object as the static singleton and initialises
 * ClientSdk; every other process skips both. In all processes it passes memory-trim callbacks on
 * to Glide.
 */
package com.app.music.player.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.client.ClientSdk;
import com.bumptech.glide.Glide;

import java.util.List;

public class App extends Application {
    /**
     * Returns null before onCreate runs, and always in other processes, because instance is
     * assigned only after the process-name check.
     */
    public static App getInstance() {
        return instance;
    }

    private static App instance;

    /**
     * Returns the name of the running process whose pid matches; with no match, the empty result
     * fails the comparison in onCreate.
     */
    public String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = getProcessName(this,android.os.Process.myPid());
        // Only initialise in the main process
        if (!processName.equals("com.appsuneed.free.music.player")) {
            return;
        }
        instance = this;

        ClientSdk.init(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            // Errors are only logged, so a failed trim does not throw out of the callback.
            Glide.get(this).trimMemory(level);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
