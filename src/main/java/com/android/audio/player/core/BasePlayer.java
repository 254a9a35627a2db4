package com.android.audio.player.core;

import android.media.MediaPlayer;

/**
 * Define a player type.
 * 播放器基类
 */
public abstract class BasePlayer<K> {

    // 媒体播放器
    protected MediaPlayer mediaPlayer = null;
    // 淡出淡入时间
    protected long fadeDuration = 2000;
    // 播放监听
    protected PlayerListener listener = null;

    /**
     * 初始化播放器
     */
    public BasePlayer() {
        // initPlayer runs from this constructor, before any subclass field initializers, so an
        // override can only rely on fields declared in this class.
        initPlayer();
    }

    /**
     * 初始化播放器，已存在时停止并重置
     */
    public abstract void initPlayer();

    /**
     * Seek to a time.
     *
     * @param time 跳转进度时间
     */
    public abstract void seek(int time);

    /**
     * 设置淡入淡出
     *
     * @param duration 时间
     */
    public abstract void setFadeDuration(long duration);

    /**
     * 设置监听事件
     *
     * @param listener 播放事件
     */
    public void setListener(PlayerListener listener) {
        // Only one listener is held; a new call replaces the previous one, and null turns
        // callbacks off.
        this.listener = listener;
    }

    /**
     * 设置音乐
     *
     * @param obj 音乐
     */
    public abstract void setMusic(K obj);

    /**
     * 加载音频文件
     *
     * @param path 音频文件绝对路径
     */
    public abstract void load(String path);

    /**
     * 停止播放
     *
     * @param notifyStatus 是否通知停止状态
     */
    public abstract void stop(boolean notifyStatus);

    /**
     * 开始播放
     */
    public abstract void play();

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 播放完毕
     */
    protected abstract void onPlaybackComplete();

    /**
     * 重置播放器
     */
    public abstract void reset();

    /**
     * 获取播放器id
     *
     * @return id
     */
    public abstract int getAudioSessionId();

    /**
     * 释放播放器
     */
    public abstract void release();

}
