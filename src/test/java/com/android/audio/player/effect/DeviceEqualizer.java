/*
 * A Robolectric shadow of Equalizer. getDefaultParameter decodes the key from the request bytes
 * and answers with fixed range, band and preset values. native_setParameter stores values through
 * ShadowEqualizer and, on a preset change, also writes a level into every band, so later band
 * reads follow the preset.
 */
package com.android.audio.player.effect;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The device's part of the equalizer, which Robolectric leaves out: five bands with their centre
 * frequencies and a level range, ten named presets, and a preset setting the band levels.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    static final String[] PRESETS = {"Normal", "Rock", "Pop", "Classical", "Dance", "Flat", "Folk", "Metal", "HipHop", "Jazz"};
    /**
     * Band centres in millihertz; the screen shows 60_000 as 60.0Hz and 3_600_000 as 3.6KHz.
     */
    static final int[] CENTER_MILLIHERTZ = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};

    /** The level a preset gives a band: each preset its own shape. */
    static short presetLevel(int preset, int band) {
        // Preset 1, band 2 gives (100 + 300) % 1500 - 600 = -200; the remainder keeps every level
        // within -600..899, inside the -1500..1500 range.
        return (short) ((preset * 100 + band * 150) % 1500 - 600);
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // The key is an int at offset 0 in native order; keys that need a band or preset index
        // carry it as a second int at offset 4.
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (key.getInt(0)) {
            case Equalizer.PARAM_LEVEL_RANGE:
                return value(concat(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
            case Equalizer.PARAM_BAND_LEVEL:
                return value(AudioEffect.shortToByteArray((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                return value(AudioEffect.intToByteArray(CENTER_MILLIHERTZ[key.getInt(4)]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return value(AudioEffect.shortToByteArray((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                // The zero byte ends the name as a C string.
                return value((PRESETS[key.getInt(4)] + "\0").getBytes());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    @Override
    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        // The caller's own write happens first, and its status is returned whatever the band
        // writes report.
        int status = super.native_setParameter(psize, param, vsize, value);
        ByteBuffer key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        if (key.getInt(0) == Equalizer.PARAM_CURRENT_PRESET) {
            short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
            for (int band = 0; band < CENTER_MILLIHERTZ.length; band++) {
                byte[] bandKey = concat(AudioEffect.intToByteArray(Equalizer.PARAM_BAND_LEVEL), AudioEffect.intToByteArray(band));
                // Each band key is PARAM_BAND_LEVEL followed by the band, as two ints, and its
                // value is one 2-byte short; writing through super keeps these writes from
                // re-entering the preset check.
                super.native_setParameter(bandKey.length, bandKey, 2, AudioEffect.shortToByteArray(presetLevel(preset, band)));
            }
        }
        return status;
    }

    private static Optional<ByteBuffer> value(byte[] bytes) {
        return Optional.of(ByteBuffer.wrap(bytes).asReadOnlyBuffer());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
