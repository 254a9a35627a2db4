/*
 * Wraps a MediaPlayer so that playback starts with a linear volume ramp up and stops with a ramp
 * down, each lasting fadeDuration milliseconds. play and stop set the playing flag and then post a
 * fade task to the main handler. The animators read that flag when they start or end to decide
 * whether to start or stop the underlying player, so a play that arrives during a fade-out keeps
 * the sound going. load wires the prepare, completion and error callbacks, so a prepared file
 * plays at once and its end or an error goes to the subclass's onPlaybackComplete. While playing,
 * a task that reposts itself reports position and duration to the listener once a second, until
 * pause, stop or release removes it.
 */
package com.android.audio.player.core;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.android.audio.player.bean.Music;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A wrapper class of {@link MediaPlayer}, that supports fading in and out when play, pause or stop, etc.
 */
public abstract class FadingMediaPlayer extends BasePlayer<Music> {

    // 是否播放音乐
    private boolean playing = false;
    // 改变volume值，淡入效果
    private Runnable fadeInTask = new Runnable() {
        @Override
        public void run() {
            // Cancelling a fade-in that is still running keeps two animators from writing the
            // volume at once; the new ramp then starts again from 0.
            if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            fadeIn();
        }
    };
    // 改变volume值，淡出效果
    private Runnable fadeOutTask = new Runnable() {
        @Override
        public void run() {
            // A running fade-out is cancelled the same way. ValueAnimator.cancel still calls
            // onAnimationEnd, so the cancelled fade-out may stop the player if playing is false.
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
            }
            fadeOut();
        }
    };
    // 淡出
    private ValueAnimator fadeOutAnimator = null;
    // 淡入
    private ValueAnimator fadeInAnimator = null;
    // 播放进度
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Posts itself again 1000 ms later, so it repeats until removeCallbacks is called;
            // positions are in milliseconds, as MediaPlayer reports them.
            if (listener != null) {
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            MainHandler.getHandler().postDelayed(progressTask, 1000);
        }
    };

    /**
     * Set the volume of the stereo sound.
     *
     * @param left  left volume
     * @param right right volume
     */
    private void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    /**
     * 淡出
     */
    private void fadeOut() {
        // Ramps the volume linearly from 1 to 0 over fadeDuration; with the default 2000 ms, the
        // volume is 0.5 on both channels after 1000 ms.
        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(fadeDuration);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    // If the player can no longer take a volume, for instance once mediaPlayer is
                    // null, the ramp is cancelled rather than throwing from the animation
                    // callback.
                    animation.cancel();
                }
            }
        });
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // 淡出结束时，只有未重新开始播放才停止
                    if (mediaPlayer.isPlaying() && !playing) {
                        mediaPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Empty
            }
        });
        fadeOutAnimator.start();
    }

    /**
     * 淡入
     */
    private void fadeIn() {
        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(fadeDuration);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float volume = (float) animation.getAnimatedValue();
                try {
                    setVolume(volume, volume);
                } catch (Exception e) {
                    animation.cancel();
                }
            }
        });
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flag is checked again here because stop may run between the post and this
                // callback; in that case the player is not started.
                if (playing) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Empty
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Empty
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Empty
            }
        });
        fadeInAnimator.start();
    }

    /**
     * 播放进度开启定时请求
     */
    private void startProgressTimer() {
        // 开启前先重置
        stopProgressTimer();
        // 开启访问
        MainHandler.getHandler().post(progressTask);
    }

    /**
     * 停止播放进度请求
     */
    private void stopProgressTimer() {
        // Removes every pending post of progressTask, which ends the once-a-second chain.
        MainHandler.getHandler().removeCallbacks(progressTask);
    }

    @Override
    public void initPlayer() {
        // BasePlayer's constructor calls this before this class's field initializers run, so it
        // may touch only the inherited fields mediaPlayer and listener.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
        } else {
            try {
                // stop throws IllegalStateException in states such as idle, so it is caught and
                // the reset still happens.
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the callbacks first keeps events from the old source from calling play or
            // onPlaybackComplete after the reset.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.reset();
        }
        if (listener != null) {
            // During construction listener is still null, so only later calls report the session
            // id.
            listener.onAudioSession(mediaPlayer.getAudioSessionId());
        }
    }

    /**
     * 跳转进度时间
     * @param time 跳转进度时间
     */
    @Override
    public void seek(int time) {
        if (mediaPlayer != null) {
            // Seeking is ignored unless the player is playing, so a paused or stopped track keeps
            // its position.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(time);
            }
        }
    }

    /**
     * 淡入淡出
     * @param duration 时间
     */
    @Override
    public void setFadeDuration(long duration) {
        this.fadeDuration = duration;
    }

    /**
     * 设置音乐
     * @param data 音乐
     */
    @Override
    public void setMusic(Music data) {
        // Only notifies the listener; the audio itself comes through load.
        if (listener != null) {
            listener.onMusicChanged(data);
        }
    }

    /**
     * 加载音频文件
     * @param path 文件绝对路径
     */
    @Override
    public void load(String path) {
        // 错误回调
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                onPlaybackComplete();
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener as well.
                return false;
            }
        });
        // 播放完毕回调
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                onPlaybackComplete();
            }
        });
        // 准备完毕立即播放
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                play();
            }
        });
        try {
            FileInputStream fs = new FileInputStream(path);
            mediaPlayer.setDataSource(fs.getFD());
            // prepareAsync returns at once, and play is reached later through the prepared
            // callback. If the file cannot be opened, the exception is only printed and nothing
            // plays.
            mediaPlayer.prepareAsync();
            fs.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop(boolean notifyStatus) {
        stopProgressTimer();
        // Detaching the callbacks keeps a load that is still preparing from starting playback, and
        // keeps completion from firing during the fade-out.
        mediaPlayer.setOnPreparedListener(null);
        mediaPlayer.setOnErrorListener(null);
        mediaPlayer.setOnCompletionListener(null);
        // Cleared before the fade-out is posted so that its end callback sees false and stops the
        // player.
        playing = false;
        MainHandler.getHandler().post(fadeOutTask);
        if (notifyStatus && listener != null) {
            listener.onStatus("_player_stopped_");
        }
    }

    @Override
    public void play() {
        // Set before posting so that the fade-in's start callback starts the player.
        playing = true;
        MainHandler.getHandler().post(fadeInTask);
        if (listener != null) {
            listener.onStatus("_player_playing_");
        }
        startProgressTimer();
    }

    @Override
    public void pause() {
        stopProgressTimer();
        // Pauses at once with no fade, and leaves the playing flag as it is.
        mediaPlayer.pause();
        if (listener != null) {
            listener.onStatus("_player_paused_");
        }
    }

    @Override
    public void reset() {
        initPlayer();
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void release() {
        // The progress task and a pending fade-in read the player, so they go first. A second
        // call does nothing because the field is null after the first.
        stopProgressTimer();
        MainHandler.getHandler().removeCallbacks(fadeInTask);
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
