/*
 * Wraps one process-wide Equalizer behind a lazily created singleton and forwards preset,
 * band-level and enable calls to it. initialize must run first to store the settings and create
 * the effect. Before that and after release, the inherited equalizer field is null, so setters do
 * nothing, getPresetName returns an empty string and getNumberOfPresets returns 0. setActive pushes
 * the saved band positions from the settings back into the effect, turning each stored seek-bar
 * progress into a band level by adding the band's minimum.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerSettings;

public class EqualizerManager extends EqualizerBase {

    private static EqualizerManager instance = null;

    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }


    private EqualizerSettings settings = null;

    private EqualizerManager() {  }

    public String getPresetName(short preset) {
        if (equalizer != null) {
            return equalizer.getPresetName(preset);
        }
        return "";
    }

    public void initialize(EqualizerSettings settings, int priority) {
        this.settings = settings;
        release();
        equalizer = new Equalizer(0, priority);
    }

    public void setBandLevel(short band, short linear) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, linear);
        }
    }

    public void setActive(boolean isActive) {
        try {
            if (isActive) {
                if (equalizer != null) {
                    equalizer.setEnabled(true);
                    // Assumes five bands stored in settings order. getBand returns null for a
                    // missing index, and the resulting NullPointerException is caught below,
                    // leaving the earlier bands applied.
                    for (int i = 0; i < 5; i++) {
                        EqualizerBand b = settings.getBand(i);
                        // Progress is an offset from the band's minimum, e.g. progress 1800 with
                        // minimum -1500 gives level 300.
                        equalizer.setBandLevel((short) i, (short) (b.getProgress() +  b.getMinEqualizer()) );
                    }
                }
            } else {
                if (equalizer != null) equalizer.setEnabled(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before initialize; callers check for it.
     */
    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void usePreset(short s) {
        if (equalizer != null) {
            equalizer.usePreset(s);
        }
    }

    public void setEnabled(boolean enable) {
        if (equalizer != null) {
            equalizer.setEnabled(enable);
        }
    }

    public short getNumberOfPresets() {
        if (equalizer != null) {
            return equalizer.getNumberOfPresets();
        }
        return 0;
    }

    public void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

}
