package com.android.audio.player.core;

/**
 * 播放器事件
 */
public interface PlayerListener<K> {

    /**
     * session id
     *
     * @param id session id
     */
    void onAudioSession(int id);

    /**
     * 播放进度
     * @param progress 当前进度
     * @param duration 总进度
     */
    void onProgress(long progress, long duration);

    /**
     * 音乐改变
     *
     * @param data model
     */
    void onMusicChanged(K data);

    /**
     * 播放状态
     *
     * @param status 播放状态
     */
    void onStatus(String status);
}
