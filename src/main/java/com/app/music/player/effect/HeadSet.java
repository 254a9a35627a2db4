/*
 * Turns headset media-button broadcasts into playback commands: hook presses are counted, and one
 * timer task that fires a second after the first press maps the count to play/pause, next or
 * previous. The dedicated next and previous keys skip the counting. The count, the timer and the
 * callback are static, so every HeadSet instance shares them, while each instance posts through
 * its own Handler. Commands reach the app only through the PlaybackCallback, and the handler drops
 * each command while that callback is null.
 */
package com.app.music.player.effect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 耳机点击事件
 *
 * 一次单击：发送播放 或 暂停 指令
 * 两次单击：发送下一曲
 * 三次单击：发送上一曲
 *
 */

public class HeadSet extends BroadcastReceiver {

    /**
     * clickCount is static and shared with the timer thread, so both touch it under the class
     * lock; it is reset only when the timer task runs.
     */
    private static int clickCount; //单击次数
    /**
     * Static, so a callback set through one instance is seen by every instance. The handler reads
     * it only when a message is handled, so clearing it also drops commands already queued.
     */
    private static PlaybackCallback callback;

    // One timer thread for every instance, including those the system makes from the manifest.
    private static Timer timer = new Timer();

    private static HeadSet instance = null;

    /**
     * Lazily creates one shared instance with double-checked locking.
     */
    public static HeadSet getInstance(){
        if (instance == null){
            synchronized (HeadSet.class){
                if (instance == null){
                    instance = new HeadSet();
                }
            }
        }
        return instance;
    }

    /**
     * 注册耳机响应动作
     */
    public void registerMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Registration names the HeadSet class, not this object, so button intents go to
            // whichever HeadSet receives broadcasts for that component; failures are only logged.
            audioManager.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallback(PlaybackCallback cb){
        this.callback = cb;
    }

    public void clearCallback(){
        this.callback = null;
    }

    /**
     * 解绑耳机响应动作
     */
    public void unregisterMediaButton(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(), HeadSet.class.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Built without a Looper argument, so it binds to the thread that creates the instance and
     * carries timer-thread results onto that thread. Codes are 1 for play/pause, 2 for next and 3
     * for previous.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (callback != null) {
                        //执行播放或暂停指令
                        callback.onPlayPause();
                    }
                } else if (msg.what == 2) {
                    if (callback != null) {
                        //执行下一曲指令
                        callback.onNext();
                    }
                } else if (msg.what == 3) {
                    if (callback != null) {
                        //执行上一曲指令
                        callback.onPrevious();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface PlaybackCallback{
        void onPlayPause();
        void onNext();
        void onPrevious();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key-up events are counted, so one press is one click. Example: three hook
            // presses within a second raise clickCount to 3, the first press schedules the single
            // task, and that task then sends code 3.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK && event.getAction() == KeyEvent.ACTION_UP) {
                synchronized (HeadSet.class) {
                    clickCount++;
                    // Only the first click of a burst schedules a task; later clicks just add to
                    // the count until the task runs.
                    if (clickCount == 1) {
                        ClickTimerTask task = new ClickTimerTask();
                        timer.schedule(task, 1000L);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && event.getAction() == KeyEvent.ACTION_UP) {
                //执行下一曲指令
                if (handler == null) return;
                handler.sendEmptyMessage(2);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_UP) {
                //执行上一曲指令
                if (handler == null) return;
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * 耳机事件
     */
    class ClickTimerTask extends TimerTask {
        @Override
        public void run() {
            // Uses the same lock as onReceive, so a click arriving now is either counted in this
            // burst or starts a new burst after the reset.
            synchronized (HeadSet.class) {
                try {
                    if (clickCount == 1) {
                        if (handler != null) handler.sendEmptyMessage(1);
                    } else if (clickCount == 2) {
                        if (handler != null) handler.sendEmptyMessage(2);
                    } else if (clickCount >= 3) {
                        if (handler != null) handler.sendEmptyMessage(3);
                    }
                    // Resetting here lets the next click schedule a fresh task.
                    clickCount = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
