/*
 * Robolectric tests of EqualizerSettings persistence: settings saved to the app's store must load
 * back with their scene, dial values and bands in order, and load must throw
 * EqualizerDataException when the stored data is absent, not JSON, or incomplete.
 */
package com.android.audio.player.effect.model;

import android.content.Context;

import com.android.audio.player.prefs.SettingsStore;
import com.app.music.player.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EqualizerSettingsTest {

    private Context context;

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
        context = AppHarness.app();
    }

    /**
     * Builds a band on a 0..3000 progress scale over levels -1500..1500, so progress 1500 is level
     * 0 and 2900 is 1400.
     */
    private static EqualizerBand band(String tag, int progress) {
        EqualizerBand band = new EqualizerBand();
        band.setTag(tag);
        band.setMax(3000);
        band.setProgress(progress);
        band.setMinEqualizer(-1500);
        band.setMaxEqualizer(1500);
        return band;
    }

    @Test
    public void saveAndLoadKeepEveryValueAndTheBandOrder() throws EqualizerDataException {
        EqualizerSettings saved = new EqualizerSettings();
        saved.setScene("rock");
        saved.setBassBoost(40);
        saved.setVirtualizer(70);
        saved.addBand(band("910.0Hz", 100));
        saved.addBand(band("60.0Hz", 2900));
        // the same tag again replaces the band in its place
        saved.addBand(band("910.0Hz", 1800));
        saved.save(context);

        EqualizerSettings loaded = new EqualizerSettings();
        loaded.load(context);
        assertEquals("rock", loaded.getScene());
        assertEquals(40, loaded.getBassBoost());
        assertEquals(70, loaded.getVirtualizer());
        // 910.0Hz stays first although its replacement was added last, and band 2 is null because
        // only two distinct tags were kept.
        assertEquals("910.0Hz", loaded.getBand(0).getTag());
        assertEquals(1800, loaded.getBand(0).getProgress());
        assertEquals(-1500, loaded.getBand(0).getMinEqualizer());
        assertEquals(2900, loaded.getBand(1).getProgress());
        assertEquals(null, loaded.getBand(2));
    }

    @Test
    public void loadFailsOnMissingOrBrokenData() {
        for (String data : new String[]{null, "not json", "{\"bass_boost\":10}"}) {
            // The null case stores nothing, so load meets no data; the later cases overwrite the
            // same key.
            if (data != null) {
                SettingsStore.getInstance().putValue(context, "_equalizer_data_", data);
            }
            try {
                new EqualizerSettings().load(context);
                // fail throws AssertionError, which the catch below does not take, so a load that
                // succeeds ends the test with a failure.
                fail("loaded " + data);
            } catch (EqualizerDataException expected) {
                // the caller falls back to the device's bands
            }
        }
    }
}
