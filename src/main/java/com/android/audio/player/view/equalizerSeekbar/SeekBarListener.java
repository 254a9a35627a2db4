package com.android.audio.player.view.equalizerSeekbar;

/**
 * Reports the drags of a {@link CustomEqualizerSeekBar}.
 */
public interface SeekBarListener {

    void onStartTrackingTouch();

    void onProgressChanged(int progress);

    void onStopTrackingTouch(int progress);

    /**
     * @param mode 1 when the bar is shown checked, 0 when not
     */
    void onModeChanged(int mode);
}
