/*
 * Checks the main screen's play controls and its play mode button against a three-song playlist
 * started from Alpha. Setup hands the playlist straight to PlayerManager, as a list tap would. The
 * looper is idled after each click so the player and the screen catch up. The mode test resets
 * singletons partway through to mimic a fresh process, then checks the mode that is read back from
 * storage.
 */
package com.app.music.player;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.app.music.player.AppHarness.idle;
import static com.app.music.player.AppHarness.playing;
import static com.app.music.player.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3: the main screen's player controls and its play mode button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
        startWithPlaylist();
    }

    private void startWithPlaylist() {
        main = AppHarness.launch().main.get();
        // what a tap on the first song of the local music list does
        PlayerManager.getInstance().setPlaylist(AppHarness.songs("Alpha", "Bravo", "Charlie"));
        // Index 0 is Alpha. The songs helper gives each song the singer "Singer " plus its title,
        // as the assertions show.
        PlayerManager.getInstance().playIndex(0);
        idle(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so a control with no listener
        // fails here.
        assertTrue(main.findViewById(id).performClick());
        idle(0);
    }

    private int modeIcon() {
        // Gives the resource id the mode button's drawable was created from, so each mode is told
        // apart by its icon.
        return shadowOf(((ImageView) main.findViewById(R.id.play_mode)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mainScreenPlaysPausesSkipsAndSeeks() {
        MediaPlayer first = playing();
        assertEquals("Alpha", text(R.id.title));
        assertEquals("Singer Alpha", text(R.id.singer));
        assertTrue(main.findViewById(R.id.play_status).isSelected());

        // 3.5 s shows as "00:03", so seconds are truncated. The 200 ms tolerance on the bar lets
        // it lag the player.
        idle(3500);
        assertEquals("00:03", text(R.id.current_progress));
        assertEquals("03:00", text(R.id.total_length));
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        assertEquals(AppHarness.SONG_MS, seekBar.getMax());
        assertEquals(3000, seekBar.getProgress(), 200);

        // Pausing keeps the same MediaPlayer, and the second click resumes that same player.
        click(R.id.play_status);
        assertFalse(shadowOf(first).isReallyPlaying());
        assertFalse(main.findViewById(R.id.play_status).isSelected());
        assertEquals("_player_paused_", PlayerManager.getInstance().getState());
        click(R.id.play_status);
        assertTrue(shadowOf(first).isReallyPlaying());

        seekBar.setProgress(60_000);
        // setProgress called from code does not end a drag, so onStopTrackingTouch is called by
        // hand to make the seek happen.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(60_000, first.getCurrentPosition(), 100);

        tap(main.getWindow().getDecorView(), "Next");
        idle(100);
        assertEquals("Bravo", text(R.id.title));
        // the other player took over; the first faded out and stopped
        assertNotSame(first, playing());

        tap(main.getWindow().getDecorView(), "Prev");
        assertEquals("Alpha", text(R.id.title));
        assertEquals("Singer Alpha", text(R.id.singer));
    }

    @Test
    public void songEndPlaysTheNext() {
        // Idling past the song's length lets it complete, which is expected to move on to the next
        // song.
        idle(AppHarness.SONG_MS + 100);
        assertEquals("Bravo", text(R.id.title));
        assertEquals("Bravo", PlayerManager.getInstance().getCurrentMusic().getTitle());
        playing();
    }

    @Test
    public void modeButtonCyclesAndIsKeptForTheNextLaunch() {
        // nothing saved: cycle
        click(R.id.play_mode);
        // The first click moves from cycle to single. In single mode Next stays on Alpha. The
        // cycle order is cycle, single, random, then cycle again.
        assertEquals(R.mipmap.icon_play_mode_single, modeIcon());
        tap(main.getWindow().getDecorView(), "Next");
        assertEquals("Alpha", text(R.id.title));

        click(R.id.play_mode);
        assertEquals(R.mipmap.icon_play_mode_random, modeIcon());
        click(R.id.play_mode);
        assertEquals(R.mipmap.icon_play_mode_cycle, modeIcon());
        tap(main.getWindow().getDecorView(), "Next");
        assertEquals("Bravo", text(R.id.title));
        click(R.id.play_mode);
        assertEquals(R.mipmap.icon_play_mode_single, modeIcon());

        // a new process: the mode comes back from the store
        AppHarness.resetSingletons();
        // Resetting singletons dropped the in-memory state, so the single mode seen after relaunch
        // can only come from storage. In single mode, Next and then Prev stay on Alpha.
        startWithPlaylist();
        assertEquals(R.mipmap.icon_play_mode_single, modeIcon());
        tap(main.getWindow().getDecorView(), "Next");
        tap(main.getWindow().getDecorView(), "Prev");
        assertEquals("Alpha", text(R.id.title));
    }
}
