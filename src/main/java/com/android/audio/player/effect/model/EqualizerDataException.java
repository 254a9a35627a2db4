/*
 * Signals that saved equalizer data could not be read or parsed.
 */
package com.android.audio.player.effect.model;

public class EqualizerDataException extends Exception {

    
    public EqualizerDataException(String message) {
        super(message);
    }

}
