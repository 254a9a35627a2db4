/*
 * Keeps playback controls alive in the background: headset media buttons, notification action
 * broadcasts, the screen-off lock screen and notification updates all drive the shared
 * PlayerManager. onCreate registers every source and reads two settings from the ConfigSwitch
 * content provider, and onDestroy undoes each registration. The headset switch and fade time are
 * cached in fields and refreshed by the content observer whenever the provider changes. The fade
 * time is pushed to the player each time it is read. Player events are relayed through a handler
 * so notification work runs on the thread that created the service.
 */
package com.app.music.player.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.bean.Music;
import com.android.audio.player.core.PlayerListener;
import com.android.audio.player.data.store.SettingsStore;
import com.app.music.player.LockScreenActivity;
import com.app.music.player.effect.HeadSet;
import com.app.music.player.notification.NotificationController;
import com.app.music.player.tool.PrefsStore;

public class PlayNannyService extends Service {
    /**
     * Created on the thread that constructs the service; its looper then runs both the observer
     * callbacks and the posted notification updates.
     */
    private Handler handler = new Handler();
    /**
     * Built lazily by whichever read runs first, and dropped in onDestroy.
     */
    private SettingsStore configReader = null;
    private boolean headsetEnabled = true;
    /**
     * Only holds until onCreate, which replaces it with the stored value, or 0 when none is
     * stored.
     */
    private long fadeTime = 2000;

    private ContentObserver configObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            headsetEnabled = readHeadsetSetting();
            fadeTime = readFadeTime();
            PlayerManager.getInstance().setFadeDuration(fadeTime);
        }
    };

    private void registerConfigObserver() {
        // Passing true also reports changes to URIs beneath ConfigSwitch, so a change to any
        // single setting row re-reads both values.
        getContentResolver().
                registerContentObserver(
                        Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"),
                        true,
                        configObserver
                );
    }

    private void unregisterConfigObserver() {
        getContentResolver().unregisterContentObserver(configObserver);
    }

    private boolean readHeadsetSetting() {
        if (configReader == null) {
            configReader = new SettingsStore(this);
        }
        String value = configReader.queryStatus(
                Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"),
                new String[]{"keyStatus"},
                "keyTitle=?",
                new String[]{"_setting_headset_"},
                null
        );
        // A missing or empty value leaves headset control on; only the exact string "0" turns it
        // off, so "false" or "00" still count as on.
        if (value == null) {
            return true;
        } else if (value.length() == 0) {
            return true;
        } else {
            return !value.equals("0");
        }
    }

    private long readFadeTime() {
        if (configReader == null) {
            configReader = new SettingsStore(this);
        }
        String value = configReader.queryStatus(
                Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"),
                new String[]{"keyStatus"},
                "keyTitle=?",
                new String[]{"_setting_fade_current_time_"},
                null
        );
        // Missing or empty means no fade; otherwise the value is parsed as a long, e.g. "1500"
        // gives 1500, and a non-numeric value throws NumberFormatException out of this method.
        if (value == null) {
            return 0;
        } else if (value.length() == 0) {
            return 0;
        } else {
            return Long.parseLong(value);
        }
    }

    private void registerHeadSetListener() {
        try {
            // Removes any earlier media-button registration for this context before setting the
            // callback and registering again; any failure is printed and the service runs without
            // headset control.
            HeadSet.getInstance().unregisterMediaButton(this);
            HeadSet.getInstance().setCallback(headSetListener);
            HeadSet.getInstance().registerMediaButton(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterHeadSetListener() {
        try {
            HeadSet.getInstance().unregisterMediaButton(this);
            HeadSet.getInstance().clearCallback();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private HeadSet.PlaybackCallback headSetListener = new HeadSet.PlaybackCallback() {
        @Override
        public void onPlayPause() {
            try {
                // Every headset callback is ignored while the headset setting is off.
                if (headsetEnabled) {
                    String state = PlayerManager.getInstance().getState();
                    if (state.equals("_player_playing_")) {
                        PlayerManager.getInstance().pause();
                    } else if (state.equals("_player_paused_")) {
                        PlayerManager.getInstance().play();
                    } else if (state.equals("_player_stopped_")) {
                        // From the stopped state the button calls previous() rather than play();
                        // states other than the three listed are ignored.
                        PlayerManager.getInstance().previous();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNext() {
            try {
                if (headsetEnabled) {
                    PlayerManager.getInstance().next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPrevious() {
            try {
                if (headsetEnabled) {
                    PlayerManager.getInstance().previous();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The notification's three buttons, and the screen turning off, which shows the lock screen
     * while its switch (_tag_lock_screen_, on when never saved) is on.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The notification's play button toggles: only the playing state pauses, and any other
            // state, stopped included, calls play(). Unlike the headset path, these actions ignore
            // the headset switch.
            if ("com.app.music.player.update.state".equals(action)) {
                if (PlayerManager.getInstance().getState().equals("_player_playing_")) {
                    PlayerManager.getInstance().pause();
                } else {
                    PlayerManager.getInstance().play();
                }
            } else if ("com.app.music.player.next".equals(action)) {
                PlayerManager.getInstance().next();
            } else if ("com.app.music.player.cancel".equals(action)) {
                NotificationController.getInstance().cancelNotification();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)
                    && PrefsStore.getInstance().getBoolean(context, "_tag_lock_screen_", true)) {
                // The receiver's context is not an Activity, so the new-task flag is needed to
                // start the lock screen.
                startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };

    private PlayerListener<Music> playerListener = new PlayerListener<Music>() {
        @Override
        public void onProgress(long progress, long duration) {
        }

        @Override
        public void onMusicChanged(final Music music) {
            // Both relayed events capture their argument as final and post it, so the notification
            // is updated on the handler's thread in the order the events arrived.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationController.getInstance().showNotification(PlayNannyService.this, music);
                }
            });
        }

        @Override
        public void onStatus(final String state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NotificationController.getInstance().updatePlayState(state);
                }
            });
        }

        @Override
        public void onAudioSession(int id) {
        }

    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering the observer before the first read means a setting changed during startup is
        // picked up either by that read or by a later onChange.
        registerConfigObserver();
        registerHeadSetListener();
        IntentFilter filter = new IntentFilter("com.app.music.player.update.state");
        filter.addAction("com.app.music.player.next");
        filter.addAction("com.app.music.player.cancel");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(actionReceiver, filter);
        headsetEnabled = readHeadsetSetting();
        fadeTime = readFadeTime();
        PlayerManager.getInstance().setFadeDuration(fadeTime);
        PlayerEventDispatcher.getInstance().addListener(playerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConfigObserver();
        unregisterHeadSetListener();
        unregisterReceiver(actionReceiver);
        configReader = null;
        // The listener must be removed while the field still holds it; clearing the field first
        // would leave the dispatcher holding it.
        PlayerEventDispatcher.getInstance().removeListener(playerListener);
        playerListener = null;
    }
}
