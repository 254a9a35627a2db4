/*
 * Holds the shared Equalizer effect, null until a subclass creates one.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

public abstract class EqualizerBase {

    protected Equalizer equalizer = null;
}
