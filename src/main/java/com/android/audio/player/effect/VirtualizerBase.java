/*
 * Holds the shared Virtualizer effect, null until a subclass creates one.
 */
package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

public abstract class VirtualizerBase {

    protected Virtualizer virtualizer = null;
}
