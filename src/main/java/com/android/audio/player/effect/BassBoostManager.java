/*
 * Wraps one process-wide BassBoost effect behind a lazily created singleton. initialize must run
 * first: it stores the settings and creates the effect in the inherited bassBoost field. Until
 * then, and after release, every other call finds that field null and does nothing. setActive
 * restores the saved strength from the settings when enabling. setStrength and setEnabled pass
 * values straight through, and release frees the native effect.
 */
package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

import com.android.audio.player.effect.model.EqualizerSettings;

public class BassBoostManager extends BassBoostBase {

    private static BassBoostManager instance = null;

    /**
     * Creates the single instance on first use; the second null check inside the lock stops two
     * threads that both passed the first check from each constructing one.
     */
    public static BassBoostManager getInstance() {
        if (instance == null) {
            synchronized (BassBoostManager.class) {
                if (instance == null) {
                    instance = new BassBoostManager();
                }
            }
        }
        return instance;
    }

    private EqualizerSettings settings = null;

    private BassBoostManager() { }

    public void initialize(EqualizerSettings settings, int priority) {
        this.settings = settings;
        release();
        bassBoost = new BassBoost(0, priority);
    }

    public void setStrength(short st) {
        if (bassBoost != null) bassBoost.setStrength(st);
    }

    public void setActive(boolean isActive) {
        try {
            if (isActive) {
                if (bassBoost != null) {
                    bassBoost.setEnabled(true);
                    // The stored dial value is scaled by ten into effect strength, e.g. 50 becomes
                    // 500, the same scaling the activity's dial handler uses.
                    bassBoost.setStrength((short) (settings.getBassBoost() * 10.0F));
                }
            } else {
                if (bassBoost != null)  bassBoost.setEnabled(false);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (bassBoost != null) bassBoost.release();
        bassBoost = null;
    }


    public void setEnabled(boolean enable) {
        if (bassBoost != null) bassBoost.setEnabled(enable);
    }

}
