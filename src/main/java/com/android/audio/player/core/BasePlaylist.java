package com.android.audio.player.core;

import java.util.ArrayList;

/**
 * Define a playlist type.
 * 播放列表基类
 */
public abstract class BasePlaylist {

    /**
     * 播放列表
     */
    public abstract ArrayList getPlaylist();

    /**
     * 播放指定位置的音乐
     *
     * @param index 位置
     */
    public abstract void playAt(int index);

    /**
     * 设置淡入淡出时间
     *
     * @param fadeDuration 时间
     */
    public abstract void setFadeDuration(long fadeDuration);

    /**
     * 设置播放模式
     *
     * @param playMode 播放模式
     */
    public abstract void setPlayMode(String playMode);

    /**
     * 设置播放列表
     *
     * @param list 播放列表
     */
    public abstract void setPlaylist(ArrayList list);

    /**
     * 设置播放器，主副
     *
     * @param players 播放器
     */
    public abstract void setPlayers(Object[] players);

    public abstract void play();

    /**
     * 跳转进度
     *
     * @param time 时间
     */
    public abstract void seek(int time);

    public abstract void playNext();

    public abstract void playPrevious();

    public abstract void pause();

    public abstract void stop();

    public abstract int getAudioSessionId();

    /**
     * 当前播放
     */
    public abstract Object getCurrent();

    public abstract void release();
}
