/*
 * Holds a list of Music and two players, and alternates between them so that each new track loads
 * into the idle player while the active one is stopped. activeSlot records which player receives
 * play, pause, stop, seek and session-id calls. currentIndex records the list position that
 * playNext and playPrevious move from, according to the mode string. playAt, playNext and
 * playPrevious all end in playMusic, which does the swap. Until setPlayers supplies the players,
 * the steps that need a missing player are skipped.
 */
package com.android.audio.player.core;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;
import java.util.Random;

/**
 *  播放列表的封装版本。
 */
public class PlaylistPlayer extends BasePlaylist {

    // 当前使用的播放器，1为主播放器，2为从播放器
    private int activeSlot = 1;
    // 当前播放音乐index
    private int currentIndex = -1;
    // 播放列表
    private ArrayList<Music> playlist = new ArrayList<>();
    // 主播放器
    private BasePlayer primaryPlayer = null;
    // 从播放器
    private BasePlayer secondaryPlayer = null;
    // 播放模式
    private String playMode = "_player_mode_cycle_";
    // 当前播放音乐
    private Music currentMusic = null;
    // 随机播放
    private Random random = new Random();

    @Override
    public ArrayList<Music> getPlaylist() {
        return playlist;
    }

    @Override
    public void playAt(int index) {
        // Empty or out-of-range cases return without changing currentIndex or either player.
        if (playlist == null) return;
        if (playlist.size() == 0) return;
        if (index < 0) return;
        if (index >= playlist.size()) return;

        currentIndex = index;
        playMusic(playlist.get(currentIndex));
    }

    /**
     * Sets the fade duration on both players.
     */
    @Override
    public void setFadeDuration(long fadeDuration) {
        if (primaryPlayer != null) {
            primaryPlayer.setFadeDuration(fadeDuration);
        }
        if (secondaryPlayer != null) {
            secondaryPlayer.setFadeDuration(fadeDuration);
        }
    }

    /**
     * 播放
     * @param playing 音乐
     */
    public void playMusic(Music playing) {
        currentMusic = playing;
        // From slot 1 the primary is stopped and the track goes to the secondary, and slot 2 does
        // the reverse. Starting at slot 1, the first track loads into the secondary; the second
        // fades the secondary out while loading into the primary.
        if (activeSlot == 1) {
            if (primaryPlayer != null) {
                // stop(false) fades out without sending a stopped status, since a new track
                // follows.
                primaryPlayer.stop(false);
            }
            if (secondaryPlayer != null) {
                // The reset clears the old source so load can set the new one, and load then plays
                // once prepared.
                resetPlayer(secondaryPlayer);
                secondaryPlayer.load(playing.getUrl());
                secondaryPlayer.setMusic(playing);
            }
            activeSlot = 2;
        } else if (activeSlot == 2) {
            if (secondaryPlayer != null) {
                secondaryPlayer.stop(false);
            }
            if (primaryPlayer != null) {
                resetPlayer(primaryPlayer);
                primaryPlayer.load(playing.getUrl());
                primaryPlayer.setMusic(playing);
            }
            activeSlot = 1;
        }
    }

    /**
     * 设置播放模式
     * @param playMode 播放模式
     */
    @Override
    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    /**
     * 设置播放列表
     * @param list 音乐列表
     */
    @Override
    public void setPlaylist(ArrayList list) {
        if (list == null) return;
        if (list.size() == 0) return;

        playlist.clear();
        playlist.addAll(list);
    }

    /**
     * Expects at least two entries: index 0 becomes the primary player and index 1 the secondary.
     */
    public void setPlayers(BasePlayer[] players) {
        primaryPlayer = players[0];
        secondaryPlayer = players[1];
    }

    /**
     * 设置播放器列表，主副
     * @param players 播放器列表
     */
    @Override
    public void setPlayers(Object[] players) {
        // The array must be a BasePlayer[] at runtime, or the cast throws ClassCastException.
        setPlayers((BasePlayer[]) players);
    }

    /**
     * 继续播放
     */
    @Override
    public void play() {
        // Goes only to the player in activeSlot; if that player is null, nothing happens.
        if (activeSlot == 1) {
            if (primaryPlayer == null) return;
            primaryPlayer.play();
        } else if (activeSlot == 2) {
            if (secondaryPlayer == null) return;
            secondaryPlayer.play();
        }
    }

    /**
     * 跳转音乐进度
     * @param time 跳转时间
     */
    @Override
    public void seek(int time) {
        if (activeSlot == 1) {
            if (primaryPlayer == null) return;
            primaryPlayer.seek(time);
        } else if (activeSlot == 2) {
            if (secondaryPlayer == null) return;
            secondaryPlayer.seek(time);
        }
    }

    /**
     * 播放下一首
     */
    @Override
    public void playNext() {
        if (this.playlist == null) {
            return;
        }
        if (this.playlist.size() == 0) {
            return;
        }
        // 循环播放
        if (this.playMode.equals("_player_mode_cycle_")) {
            // Cycle mode wraps: with three tracks, index 2 steps to 3 and is set back to 0.
            currentIndex++;
            if (currentIndex >= this.playlist.size()) {
                currentIndex = 0;
            }
            // 单曲播放
        } else if (this.playMode.equals("_player_mode_single_")) {
            // Single mode replays the same index, but only after a track has been chosen.
            if (currentIndex == -1) {
                return;
            }
            // 随机播放
        } else if (this.playMode.equals("_player_mode_random_")) {
            // Random mode may pick the current index again.
            currentIndex = random.nextInt(this.playlist.size());
        } else {
            // Any other mode string leaves everything unchanged.
            return;
        }

        playMusic(this.playlist.get(this.currentIndex));
    }

    /**
     * 播放上一首
     */
    @Override
    public void playPrevious() {
        if (playlist == null) {
            return;
        }
        if (this.playlist.size() == 0) {
            return;
        }

        if (this.playMode.equals("_player_mode_cycle_")) {
            currentIndex--;
            // Stepping back from index 0 stays at 0 rather than wrapping to the last track.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        } else if (this.playMode.equals("_player_mode_single_")) {
            if (currentIndex == -1) {
                return;
            }
        } else if (this.playMode.equals("_player_mode_random_")) {
            currentIndex = random.nextInt(this.playlist.size());
        } else {
            return;
        }

        playMusic(this.playlist.get(this.currentIndex));
    }

    /**
     * 暂停播放
     */
    @Override
    public void pause() {
        if (activeSlot == 1) {
            if (primaryPlayer == null) return;
            primaryPlayer.pause();
        } else if (activeSlot == 2) {
            if (secondaryPlayer == null) return;
            secondaryPlayer.pause();
        }
    }

    /**
     * 停止播放
     */
    @Override
    public void stop() {
        if (activeSlot == 1) {
            if (primaryPlayer == null) return;
            primaryPlayer.stop(true);
        } else if (activeSlot == 2) {
            if (secondaryPlayer == null) return;
            secondaryPlayer.stop(true);
        }
    }

    /**
     * 播放器ID
     * @return 当前正在使用的id
     */
    @Override
    public int getAudioSessionId() {
        if (activeSlot == 1) {
            // Returns -1 when the active player is not set.
            if (primaryPlayer == null) return -1;
            return primaryPlayer.getAudioSessionId();
        } else if (activeSlot == 2) {
            if (secondaryPlayer == null) return -1;
            return secondaryPlayer.getAudioSessionId();
        }
        return -1;
    }

    @Override
    public Object getCurrent() {
        return getCurrentMusic();
    }

    @Override
    public void release() {
        // After this the playlist is null, so playAt, playNext and playPrevious return early; the
        // two players are left as they are.
        currentMusic = null;
        playlist.clear();
        playlist = null;
        random = null;
    }

    /**
     * 重置播放器
     * @param player 播放器
     */
    private void resetPlayer(BasePlayer player) {
        player.reset();
    }

    /**
     * 当前播放音乐
     * @return 当前播放音乐
     */
    public Music getCurrentMusic() {
        return currentMusic;
    }
}
