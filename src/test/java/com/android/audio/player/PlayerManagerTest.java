/*
 * Robolectric tests of PlayerManager's playlist moves. Each test starts from fresh singletons and
 * a stopped player holding three file-backed songs, sets a play mode, steps with next and
 * previous, and reads the current title after running due main-looper work. The last test drives a
 * FadingMediaPlayer directly, with the manager as its listener.
 */
package com.android.audio.player;

import com.android.audio.player.core.FadingMediaPlayer;
import com.app.music.player.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

import static com.app.music.player.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The playlist rules the playback jobs rest on: next and previous in each play mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private PlayerManager player;

    @Before
    public void setUp() {
        // Static instances would otherwise carry the previous test's playlist and state into
        // getInstance.
        AppHarness.resetSingletons();
        player = PlayerManager.getInstance();
        assertEquals("_player_stopped_", player.getState());
        player.setPlaylist(AppHarness.songs("Alpha", "Bravo", "Charlie"));
        player.bind(AppHarness.app());
    }

    private String current() {
        // Running the tasks due now first makes the title reflect any work posted by the preceding
        // call.
        idle(0);
        return player.getCurrentMusic().getTitle();
    }

    @Test
    public void cycleWrapsForwardAndStopsAtTheFirstBackward() {
        player.setPlayMode("_player_mode_cycle_");
        player.playIndex(2);
        player.next();
        assertEquals("Alpha", current());
        player.previous();
        assertEquals("Alpha", current());
        player.next();
        assertEquals("Bravo", current());
        // Fails unless exactly one MediaPlayer ended up playing after these moves.
        AppHarness.playing();
    }

    @Test
    public void singleRepeatsAndNeedsASongFirst() {
        player.setPlayMode("_player_mode_single_");
        // With nothing played yet, both moves leave the current song null.
        player.next();
        player.previous();
        assertNull(player.getCurrentMusic());
        player.playIndex(1);
        player.next();
        assertEquals("Bravo", current());
        player.previous();
        assertEquals("Bravo", current());
    }

    @Test
    public void randomStaysInTheList() {
        player.setPlayMode("_player_mode_random_");
        player.playIndex(0);
        HashSet<String> seen = new HashSet<>();
        // Thirty moves are collected; the checks need at least two distinct titles, all from the
        // playlist.
        for (int i = 0; i < 30; i++) {
            player.next();
            seen.add(current());
        }
        assertTrue(seen.size() > 1);
        assertTrue(java.util.Arrays.asList("Alpha", "Bravo", "Charlie").containsAll(seen));
        // an index outside the list is ignored
        String before = current();
        // Index 3 is one past the last of the three songs.
        player.playIndex(3);
        assertEquals(before, current());
    }

    @Test
    public void releasedPlayerReportsNoMoreProgress() {
        // onPlaybackComplete is overridden with an empty body, so the end of playback does nothing
        // in this test.
        FadingMediaPlayer song = new FadingMediaPlayer() {
            @Override
            protected void onPlaybackComplete() {
            }
        };
        song.setListener(player);
        song.initPlayer();
        song.load(AppHarness.file("Music/Alpha.mp3").getAbsolutePath());
        idle(0);
        AppHarness.playing();
        song.release();
        // the progress timer would read the released player a second later
        idle(2000);
    }
}
