/*
 * Single shared entry point to the music notification. It creates the MusicNotification on the
 * first showNotification and forwards each call to it; play-state updates and cancel calls made
 * before that are ignored.
 */
package com.app.music.player.notification;

import android.content.Context;

import com.android.audio.player.bean.Music;

public class NotificationController {

    private MusicNotification notification = null;

    private static NotificationController instance = null;

    private NotificationController(){

    }

    /**
     * Lazily created with double-checked locking; the private constructor makes this the only way
     * to get an instance.
     */
    public static NotificationController getInstance(){
        if (instance == null){
            synchronized (NotificationController.class){
                if (instance == null){
                    instance = new NotificationController();
                }
            }
        }
        return instance;
    }

    /**
     * Shows notification
     */
    public void showNotification(Context context, Music music){
        if (notification == null){
            notification = new MusicNotification();
        }
        notification.update(context, music);
    }

    /**
     * Updates play state
     */
    public void updatePlayState(String playState){
        if (notification == null) return;
        notification.updatePlayState(playState);
    }

    public void cancelNotification(){
        if (notification == null) return;
        notification.cancel();
    }

}
