/*
 * Stores one equalizer band as the screen sees it: a label, the seek-bar range and position, and
 * the band-level bounds the position is measured from. The effect level is progress plus
 * minEqualizer. The activity sets max to maxEqualizer minus minEqualizer.
 */
package com.android.audio.player.effect.model;

public class EqualizerBand {

    private String tag;
    /**
     * Seek-bar range, not a band level.
     */
    private int max;
    private int progress;
    private int minEqualizer;
    private int maxEqualizer;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMinEqualizer(int min) {
        this.minEqualizer = min;
    }

    public int getMinEqualizer() {
        return minEqualizer;
    }

    public void setMaxEqualizer(int max) {
        this.maxEqualizer = max;
    }

    public int getMaxEqualizer() {
        return maxEqualizer;
    }

    @Override
    public String toString() {
        return "EqualizerBand{" +
                "tag='" + tag + '\'' +
                ", max=" + max +
                ", progress=" + progress +
                ", minEqualizer=" + minEqualizer +
                ", maxEqualizer=" + maxEqualizer +
                '}';
    }

}
