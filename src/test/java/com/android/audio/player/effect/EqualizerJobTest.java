/*
 * Robolectric tests of the equalizer screen. Each test starts the app through AppHarness, taps the
 * EQ entry on the main activity and opens the activity that tap started, with DeviceEqualizer
 * supplying the equalizer's device answers. The tests act on the screen's views, then check the
 * BassBoost, Virtualizer and Equalizer held by the effect managers, the saved preferences, and
 * what a reopened screen or a relaunched app restores.
 */
package com.android.audio.player.effect;

import android.content.Intent;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.app.music.player.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.app.music.player.AppHarness.app;
import static com.app.music.player.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the equalizer screen and the effects it drives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class EqualizerJobTest {

    private ActivityController<EqualizerActivity> screen;

    @Before
    public void setUp() {
        // Clears the managers' static instances so that each test builds its effects anew.
        AppHarness.resetSingletons();
        ActivityController<?> main = AppHarness.launch().main;
        AppHarness.tap(main.get().getWindow().getDecorView(), "EQ");
        // The tap only records the start intent; open builds the activity from it.
        open(shadowOf(app()).getNextStartedActivity());
    }

    private void open(Intent intent) {
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume; idle(0) then lets work posted during them finish.
        screen = Robolectric.buildActivity(EqualizerActivity.class, intent).setup();
        idle(0);
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Touches the view at (x, y) as fractions of its size, and lifts the finger there. */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Fractions become pixels, so on a 200 by 100 view (0.5, 0.25) touches at 100, 25; no move
        // events are sent between down and up.
        float px = x * view.getWidth();
        float py = y * view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, px, py, 0));
    }

    private static BassBoost bassBoost() {
        // Read as a field, which this test can reach because it shares the manager's package.
        return BassBoostManager.getInstance().bassBoost;
    }

    private static Virtualizer virtualizer() {
        return VirtualizerManager.getInstance().virtualizer;
    }

    private static Equalizer equalizer() {
        return EqualizerManager.getInstance().getEqualizer();
    }

    @Test
    public void switchDialsAndBandsAreAppliedSavedAndRestored() {
        assertFalse(view(R.id.equalizer_switch).isSelected());
        assertFalse(equalizer().getEnabled());
        assertEquals("normal", text(R.id.scene_title));
        // nothing saved: the bands come from the device
        assertEquals("60.0Hz", text(R.id.equalizer_first_brand_tag));
        assertEquals("3.6KHz", text(R.id.equalizer_fourth_brand_tag));

        view(R.id.equalizer_switch).performClick();
        assertTrue(view(R.id.equalizer_switch).isSelected());
        // The default is false, so a true result proves the flag was written.
        assertTrue(app().getSharedPreferences("_MusicPlayer", 0).getBoolean("_equalizer_", false));
        assertTrue(bassBoost().getEnabled());
        assertTrue(virtualizer().getEnabled());
        assertTrue(equalizer().getEnabled());

        // the top of the dial is half way round its arc, its right side five sixths
        touch(view(R.id.croller_bass_boost), 0.5f, 0f);
        assertEquals("50%", text(R.id.percent_bass_boost));
        // Strength runs 0..1000 against the 0..100 shown, so 50% is 500 and 83% is 830.
        assertEquals(500, bassBoost().getRoundedStrength());
        touch(view(R.id.croller_virtualizer), 1f, 0.5f);
        assertEquals("83%", text(R.id.percent_virtualizer));
        assertEquals(830, virtualizer().getRoundedStrength());

        // a quarter from the top of a bar is three quarters of -1500..1500
        touch(view(R.id.equalizer_first_brand_seek_bar), 0.5f, 0.25f);
        // The level is -1500 + 0.75 × 3000 = 750.
        assertEquals(750, equalizer().getBandLevel((short) 0));

        // The new screen below is built from a fresh intent, so the switch and percentages it
        // shows come from saved settings.
        screen.pause().stop().destroy();
        open(new Intent(app(), EqualizerActivity.class));
        assertTrue(view(R.id.equalizer_switch).isSelected());
        assertEquals("50%", text(R.id.percent_bass_boost));
        assertEquals("83%", text(R.id.percent_virtualizer));

        // a new start of the player applies what was saved
        AppHarness.resetSingletons();
        ActivityController<?> main = AppHarness.launch().main;
        // The relaunched app's managers are new, so these values come from the saved settings, not
        // from the previous effect objects.
        assertTrue(equalizer().getEnabled());
        assertEquals(500, bassBoost().getRoundedStrength());
        assertEquals(830, virtualizer().getRoundedStrength());
        assertEquals(750, equalizer().getBandLevel((short) 0));

        // and the switch turns it all off again
        AppHarness.tap(main.get().getWindow().getDecorView(), "EQ");
        open(shadowOf(app()).getNextStartedActivity());
        view(R.id.equalizer_switch).performClick();
        // The default is true here, so false proves the flag was written off.
        assertFalse(app().getSharedPreferences("_MusicPlayer", 0).getBoolean("_equalizer_", true));
        assertFalse(bassBoost().getEnabled());
        assertFalse(virtualizer().getEnabled());
        assertFalse(equalizer().getEnabled());

        // once the player has let the effects go, the switch no longer reaches them
        com.android.audio.player.PlayerManager.getInstance().unbind(app());
        view(R.id.equalizer_switch).performClick();
        // After unbind, only the switch's own selection is checked.
        assertTrue(view(R.id.equalizer_switch).isSelected());
    }

    @Test
    public void presetButtonAppliesItsPresetAndRefreshesTheBands() throws Exception {
        view(R.id.scene_rock).performClick();
        // Preset index 1 is Rock in DeviceEqualizer's list.
        assertEquals(1, equalizer().getCurrentPreset());
        assertEquals("rock", text(R.id.scene_title));
        assertTrue(view(R.id.scene_rock).isSelected());
        assertFalse(view(R.id.scene_normal).isSelected());
        // That level is -200 for preset 1, band 2, written into the band by DeviceEqualizer when
        // the preset was set.
        assertEquals(DeviceEqualizer.presetLevel(1, 2), equalizer().getBandLevel((short) 2));

        screen.pause().stop().destroy();
        // the bands were read back from the preset and saved
        EqualizerSettings saved = new EqualizerSettings();
        saved.load(app());
        // Saved progress is the level shifted by the 1500 minimum: -200 + 1500 = 1300.
        assertEquals(DeviceEqualizer.presetLevel(1, 2) + 1500, saved.getBand(2).getProgress());
        // Moving the live equalizer to preset 0 shows that reopening reapplies the saved Rock
        // rather than reading the device's current preset.
        EqualizerManager.getInstance().usePreset((short) 0);
        open(new Intent(app(), EqualizerActivity.class));
        assertEquals("rock", text(R.id.scene_title));
        assertTrue(view(R.id.scene_rock).isSelected());
        assertEquals(1, equalizer().getCurrentPreset());
    }
}
