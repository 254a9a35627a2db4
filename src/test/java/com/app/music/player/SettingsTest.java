/*
 * Robolectric tests of the settings screens and the rescan. setUp resets shared singletons,
 * launches the main activity, taps "Settings" and builds SettingActivity from the intent that tap
 * started. Each test opens a detail screen through page(), which taps a row and builds
 * SettingDetailActivity the same way. Results are checked twice: as text on screen, and as raw
 * values read back through stored().
 */
package com.app.music.player;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.data.store.SettingsStore;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import static com.app.music.player.AppHarness.app;
import static com.app.music.player.AppHarness.await;
import static com.app.music.player.AppHarness.file;
import static com.app.music.player.AppHarness.idle;
import static com.app.music.player.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 and 13: the settings pages and the rescan.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Config table read by stored(): rows are matched on keyTitle and their keyStatus value is
     * returned.
     */
    private static final Uri CONFIG = Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch");

    private ActivityController<SettingActivity> settings;

    @Before
    public void setUp() {
        // Runs before launch so that player and store singletons from an earlier test do not carry
        // state into this one.
        AppHarness.resetSingletons();
        MainActivity main = AppHarness.launch().main.get();
        tap(main.getWindow().getDecorView(), "Settings");
        settings = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup();
    }

    private static Intent next(Class<? extends Activity> expected) {
        // Takes the intent the last tap started, so each tap must be followed by exactly one
        // next() before the following tap. If nothing was started, intent is null and the test
        // fails here.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private SettingDetailActivity page(String item) {
        tap(settings.get().getWindow().getDecorView(), item);
        SettingDetailActivity page = Robolectric.buildActivity(SettingDetailActivity.class, next(SettingDetailActivity.class)).setup().get();
        idle(0);
        return page;
    }

    private static String stored(String key) {
        // Returns the stored status as a string, e.g. "1" for the headset switch on or "2000" for
        // a 2 s fade.
        return new SettingsStore(app()).queryStatus(CONFIG, new String[]{"keyStatus"}, "keyTitle=?", new String[]{key}, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsPageShowsAndWritesTheDefaults() {
        assertEquals("Settings", text(settings.get(), R.id.headerTitle));
        assertEquals("On", text(settings.get(), R.id.headset_status));
        assertEquals("2.0 s", text(settings.get(), R.id.fade_status));
        // Opening the settings page has already written these defaults, so the store holds them
        // without any user action.
        assertEquals("1", stored("_setting_headset_"));
        assertEquals("2000", stored("_setting_fade_current_time_"));

        SettingDetailActivity about = page("About");
        assertEquals("About", text(about, R.id.headerTitle));
        assertEquals("1.3", text(about, R.id.version));
    }

    @Test
    public void fadeChosenOnItsPageReachesBothPlayers() {
        SettingDetailActivity fade = page("Fade in and out");
        SeekBar bar = fade.findViewById(R.id.fade_seekbar);
        // The bar works in milliseconds: max 10 000 is 10 s, and progress 4000 is shown as "4.0
        // s".
        assertEquals(10_000, bar.getMax());
        assertEquals(2000, bar.getProgress());
        bar.setProgress(4000);
        assertEquals("4.0 s", text(fade, R.id.fade_length));
        // setProgress from code does not fire the touch callbacks, so the stop-tracking listener
        // is called by hand; the value is only stored once it has run.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
        assertEquals("4000", stored("_setting_fade_current_time_"));
        // Cycling the lifecycle makes the settings page show the fade value again from what was
        // stored.
        settings.pause().stop().restart().start().resume();
        assertEquals("4.0 s", text(settings.get(), R.id.fade_status));

        // each player fades in and out over 4 s: a quarter of the way after 1 s (frames follow
        // the clock, as on a screen)
        ShadowChoreographer.setPaused(true);
        PlayerManager.getInstance().setPlaylist(AppHarness.songs("Alpha", "Bravo", "Charlie"));
        PlayerManager.getInstance().playIndex(0);
        // 5 s of frames lets the first song's fade-in end before the first skip.
        frames(5000);
        for (int song = 1; song <= 2; song++) {
            MediaPlayer before = AppHarness.playing();
            PlayerManager.getInstance().next();
            frames(1000);
            // The other player of the pair the old one belongs to: index XOR 1 maps 0 to 1 and 1
            // to 0.
            MediaPlayer after = AppHarness.MEDIA_PLAYERS.get(AppHarness.MEDIA_PLAYERS.indexOf(before) ^ 1);
            // 1 s into a 4 s fade the outgoing player is at 1 − 0.25 = 0.75 and the incoming one
            // is at 0.25. The 0.03 margin allows for whole 16 ms frames.
            assertEquals(0.75f, shadowOf(before).getLeftVolume(), 0.03f);
            assertEquals(0.25f, shadowOf(after).getLeftVolume(), 0.03f);
            frames(4000);
            // After 5 s in all the 4 s fade-out has ended, and the old player has stopped.
            assertFalse(shadowOf(before).isReallyPlaying());
        }
    }

    /** Lets ms pass a frame at a time, as a screen's vsync would. */
    private static void frames(int ms) {
        // Steps of 16 ms round up: for ms = 1000 the loop runs 63 times (0 to 992), so 1008 ms
        // pass.
        for (int time = 0; time < ms; time += 16) {
            idle(16);
        }
    }

    @Test
    public void headsetSwitchIsSavedAndReadBack() {
        SettingDetailActivity headset = page("Headset buttons");
        assertTrue(headset.findViewById(R.id.headset_switch).isSelected());
        headset.findViewById(R.id.headset_switch).performClick();
        assertFalse(headset.findViewById(R.id.headset_switch).isSelected());
        assertEquals("0", stored("_setting_headset_"));
        settings.pause().stop().restart().start().resume();
        assertEquals("Off", text(settings.get(), R.id.headset_status));
        headset = page("Headset buttons");
        assertFalse(headset.findViewById(R.id.headset_switch).isSelected());
    }

    @Test
    public void rescanCountsAudioFilesAndSkipsHiddenAndNoMediaFolders() {
        FakeMediaStore media = FakeMediaStore.install();
        File song = file("Music/one.mp3");
        File flac = file("Podcasts/two.FLAC");
        file("Music/notes.txt");
        file(".hidden/three.mp3");
        file("Music/.cache/four.mp3");
        file("Ringtones/.nomedia");
        file("Ringtones/five.mp3");
        // Only one.mp3 and two.FLAC should count. The extension test ignores case. The text file,
        // dot-folders, the folder holding .nomedia and Android/data are all skipped.
        file("Android/data/six.mp3");

        SettingDetailActivity rescan = page("Rescan");
        TextView function = rescan.findViewById(R.id.function);
        // The scan runs off the test thread, so its end is polled through the button's tag.
        await(() -> "stopped".equals(function.getTag()));
        assertEquals("Start", function.getText().toString());
        assertEquals("2", text(rescan, R.id.scanNums));
        assertTrue(text(rescan, R.id.scanningPath).startsWith("Scanning /"));
        // Paths reach the media store separately from the count, so this waits again.
        await(() -> media.scanned.size() == 2);
        assertTrue(media.scanned.contains(song.getAbsolutePath()));
        assertTrue(media.scanned.contains(flac.getAbsolutePath()));

        // start again, then stop it
        function.performClick();
        assertEquals("started", function.getTag());
        assertEquals("Stop", function.getText().toString());
        function.performClick();
        assertEquals("stopped", function.getTag());
        assertEquals("Start", function.getText().toString());
    }
}
