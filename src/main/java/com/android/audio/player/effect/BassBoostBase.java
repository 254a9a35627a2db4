/*
 * Holds the shared BassBoost effect, null until a subclass creates one.
 */
package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

public abstract class BassBoostBase {

    protected BassBoost bassBoost = null;
}
