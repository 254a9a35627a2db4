/*
 * Mirrors the bass boost manager for a single process-wide Virtualizer: a lazily created singleton
 * whose initialize stores the settings and creates the effect in the inherited field. Until
 * initialize runs, and after release, every call is a no-op. setActive enables the effect and
 * restores the saved strength, while setStrength and setEnabled forward directly.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

import com.android.audio.player.effect.model.EqualizerSettings;

public class VirtualizerManager extends VirtualizerBase {

    private static VirtualizerManager instance = null;

    public static VirtualizerManager getInstance() {
        if (instance == null) {
            synchronized (VirtualizerManager.class) {
                if (instance == null) {
                    instance = new VirtualizerManager();
                }
            }
        }
        return instance;
    }

    private EqualizerSettings settings = null;

    private VirtualizerManager() { }

    public void initialize(EqualizerSettings settings, int priority) {
        this.settings = settings;
        release();
        virtualizer= new Virtualizer(0, priority);

    }

    public void setStrength(short str) {
        if (virtualizer != null) {
            virtualizer.setStrength(str);
        }
    }

    public void setActive(boolean isActive) {
        try {
            if (isActive) {
                if (virtualizer != null) {
                    virtualizer.setEnabled(true);
                    // Same scaling as the activity's dial handler: the saved value times ten, e.g.
                    // 30 becomes 300. A null settings throws here and is caught below, after the
                    // effect has been enabled.
                    virtualizer.setStrength( (short) (settings.getVirtualizer() * 10.0F));
                }
            } else {
                if (virtualizer != null) virtualizer.setEnabled(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    public void setEnabled(boolean enable) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enable);
        }
    }
}
