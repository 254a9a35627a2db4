package com.android.audio.player;

import android.content.Context;
import android.net.Uri;

import com.android.audio.player.bean.Music;
import com.android.audio.player.core.BasePlayer;
import com.android.audio.player.core.FadingMediaPlayer;
import com.android.audio.player.core.PlayerListener;
import com.android.audio.player.core.PlaylistPlayer;
import com.android.audio.player.data.store.SettingsStore;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.VirtualizerManager;
import com.android.audio.player.effect.model.EqualizerDataException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.event.PlayerEventDispatcher;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 播放管理
 * The one entry point of the player: owns the playlist and its two fading players, and hands
 * every player event on to {@link PlayerEventDispatcher}. The playlist exists from the start, so
 * a play mode or list set before {@link #bind(Context)} is kept; the players exist only between
 * bind and unbind.
 */
public class PlayerManager implements PlayerListener<Music> {

    private static PlayerManager instance;

    private final PlaylistPlayer playlist = new PlaylistPlayer();
    private BasePlayer[] players = null;
    // 最后一次播放状态
    private String state = "_player_stopped_";
    private Context context = null;

    private PlayerManager() {
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the two players and starts the saved audio effects.
     */
    public void bind(Context context) {
        this.context = context.getApplicationContext();
        players = new BasePlayer[]{createPlayer(), createPlayer()};
        playlist.setPlayers(players);

        EqualizerSettings settings = new EqualizerSettings();
        try {
            settings.load(context);
        } catch (EqualizerDataException e) {
            settings = new EqualizerSettings();
        }
        boolean active = com.android.audio.player.prefs.SettingsStore.getInstance()
                .getBoolean(context, "_equalizer_", false);
        // Session 0 is the output mix, so the effects apply to both players.
        BassBoostManager.getInstance().initialize(settings, 0);
        EqualizerManager.getInstance().initialize(settings, 0);
        VirtualizerManager.getInstance().initialize(settings, 0);
        BassBoostManager.getInstance().setActive(active);
        EqualizerManager.getInstance().setActive(active);
        VirtualizerManager.getInstance().setActive(active);
    }

    public void unbind(Context context) {
        if (players != null) {
            playlist.stop();
            for (BasePlayer player : players) {
                player.setListener(null);
                player.release();
            }
            players = null;
        }
        state = "_player_stopped_";
        BassBoostManager.getInstance().release();
        EqualizerManager.getInstance().release();
        VirtualizerManager.getInstance().release();
        this.context = null;
    }

    private BasePlayer createPlayer() {
        FadingMediaPlayer player = new FadingMediaPlayer() {
            @Override
            protected void onPlaybackComplete() {
                playlist.playNext();
            }
        };
        player.setListener(this);
        return player;
    }

    public void play() {
        playlist.play();
    }

    public void pause() {
        playlist.pause();
    }

    public void next() {
        playlist.playNext();
    }

    public void previous() {
        playlist.playPrevious();
    }

    /**
     * 跳转进度
     */
    public void seekTo(int time) {
        playlist.seek(time);
    }

    /**
     * Sets the fade duration of both players.
     */
    public void setFadeDuration(long fadeDuration) {
        playlist.setFadeDuration(fadeDuration);
    }

    /**
     * Sets the play mode and keeps it under _player_mode_ for the next launch.
     */
    public void setPlayMode(String playMode) {
        playlist.setPlayMode(playMode);
        if (context != null) {
            new SettingsStore(context).insertStatuses(
                    Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"),
                    Collections.singletonMap("_player_mode_", playMode));
        }
    }

    /**
     * Plays the song at this index of the playlist.
     */
    public void playIndex(int index) {
        playlist.playAt(index);
    }

    public void setPlaylist(ArrayList<Music> list) {
        playlist.setPlaylist(list);
    }

    /**
     * A copy, so changes to it reach the player only through setPlaylist.
     */
    public ArrayList<Music> getPlaylist() {
        return new ArrayList<>(playlist.getPlaylist());
    }

    public Music getCurrentMusic() {
        return playlist.getCurrentMusic();
    }

    public String getState() {
        return state;
    }

    /**
     * The audio session of the active player.
     */
    public int getAudioSessionId() {
        return playlist.getAudioSessionId();
    }

    @Override
    public void onAudioSession(int id) {
        PlayerEventDispatcher.getInstance().dispatchAudioSession(id);
    }

    @Override
    public void onProgress(long progress, long duration) {
        PlayerEventDispatcher.getInstance().dispatchProgress(progress, duration);
    }

    @Override
    public void onMusicChanged(Music data) {
        PlayerEventDispatcher.getInstance().dispatchMusicChanged(data);
    }

    @Override
    public void onStatus(String status) {
        state = status;
        PlayerEventDispatcher.getInstance().dispatchStatus(status);
    }
}
