package com.android.audio.player.event;

import com.android.audio.player.core.PlayerListener;

import java.util.ArrayList;

/**
 * A dispatcher that handles Event.
 * 播放器事件分发器
 */
public class PlayerEventDispatcher<K> {

    // 单例
    private static PlayerEventDispatcher instance;
    // 监听器列表
    private ArrayList<PlayerListener<K>> listeners = new ArrayList<>();

    /**
     * Private so the single shared instance can only be obtained through getInstance().
     */
    private PlayerEventDispatcher() {
    }

    /**
     * Return the instance of the Event Dispatcher
     *
     * @return 返回事件分发器 instance
     */
    public static PlayerEventDispatcher getInstance() {
        // The outer check skips locking once the instance exists; the inner check inside the lock
        // keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PlayerEventDispatcher.class) {
                if (instance == null) {
                    instance = new PlayerEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatch audio session id to the listeners.
     *
     * @param id 回调的 audio session id
     */
    public void dispatchAudioSession(int id) {
        // Listeners are called in the order they were added, on the calling thread.
        for (PlayerListener<K> listener : listeners) {
            listener.onAudioSession(id);
        }
    }

    /**
     * Dispatch audio progress to the listeners.
     *
     * @param progress 当前进度
     * @param duration 总进度
     */
    public void dispatchProgress(long progress, long duration) {
        for (PlayerListener<K> listener : listeners) {
            listener.onProgress(progress, duration);
        }
    }

    /**
     * Add a player listener.
     *
     * @param listener PlayerListener instance
     */
    public void addListener(PlayerListener listener) {
        // A listener already in the list is ignored, so each listener receives every event once.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Dispatch music changed event to the listeners
     *
     * @param data 音乐
     */
    public void dispatchMusicChanged(K data) {
        for (PlayerListener<K> listener : listeners) {
            listener.onMusicChanged(data);
        }
    }

    /**
     * Dispatch the status of the player.
     *
     * @param status 状态
     */
    public void dispatchStatus(String status) {
        for (PlayerListener<K> listener : listeners) {
            listener.onStatus(status);
        }
    }

    /**
     * Remove a listener from the listener list.
     *
     * @param listener A listener instance to remove.
     */
    public void removeListener(PlayerListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        listeners.remove(listener);
    }

}
