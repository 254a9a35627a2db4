/*
 * Runs a sleep countdown as a singleton driven by Handler messages: setDuration stores the length,
 * start fixes an end time and posts the first tick, and the handler re-posts itself about once per
 * interval until the end time passes. When time is up, finish pauses playback and writes "0" under
 * the timer preference key. A duration of zero or less finishes at once.
 */
package com.app.music.player.tool.timer;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.audio.player.PlayerManager;
import com.app.music.player.application.App;
import com.app.music.player.tool.PrefsStore;

public class SleepTimer {
    private static SleepTimer instance;
    private long duration;
    /**
     * Measured on the elapsedRealtime clock, so changes to the wall clock do not shift the
     * deadline.
     */
    private long endTime;
    private long interval;
    private boolean paused;

    public static SleepTimer getInstance() {
        if (instance == null) {
            synchronized (SleepTimer.class) {
                if (instance == null) {
                    instance = new SleepTimer();
                }
            }
        }
        return instance;
    }

    public SleepTimer() {
        duration = 0;
        interval = 1000;
        paused = false;
    }

    /**
     * Hook called on each tick with the remaining milliseconds; it does nothing here.
     */
    public void onTick(final long millisUntilFinished) {
    }

    public synchronized final SleepTimer start() {
        paused = false;
        if (duration <= 0) {
            finish();
            return this;
        }
        endTime = SystemClock.elapsedRealtime() + duration;
        // The first tick is handled at once rather than after one interval.
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    /**
     * Created without a Looper argument, so the handler is bound to the thread that builds the
     * singleton.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            synchronized (SleepTimer.this) {
                if (paused) {
                    return;
                }
                // A delayed or late message still ends the timer if the deadline has passed.
                final long rm_time = endTime - SystemClock.elapsedRealtime();
                if (rm_time <= 0) {
                    finish();
                } else {
                    long time = SystemClock.elapsedRealtime();
                    onTick(rm_time);
                    time = SystemClock.elapsedRealtime() - time;
                    long delay;
                    // Near the end, the wait is cut to the time left minus the time onTick took:
                    // 400 ms left and a 10 ms onTick give a 390 ms wait.
                    if (rm_time < interval) {
                        delay = rm_time - time;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        // A slow onTick skips missed ticks instead of firing them late: interval
                        // 1000 and a 2500 ms onTick give -1500, then -500, then a 500 ms wait.
                        delay = interval - time;
                        while (delay < 0) {
                            delay += interval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Pauses the player first; a failure while storing the preference is printed and not rethrown.
     */
    public void finish() {
        PlayerManager.getInstance().pause();
        try {
            PrefsStore.getInstance().putValue(App.getInstance(), "_tag_timer_", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
