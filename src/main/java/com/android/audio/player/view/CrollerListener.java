package com.android.audio.player.view;

/**
 * Reports the turns of a {@link CrollerView}.
 */
public interface CrollerListener {

    /**
     * @param progress 0 to 100, while the dial turns
     */
    void onProgressChanged(int progress);

    /**
     * @param progress 0 to 100, when the finger lifts
     */
    void onStopTrackingTouch(int progress);

    /**
     * @param mode 1 when the dial is shown selected, 0 when not
     */
    void onModeChanged(int mode);
}
