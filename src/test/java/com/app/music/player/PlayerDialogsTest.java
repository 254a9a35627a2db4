/*
 * Opens the main screen's playlist and sleep timer dialogs by tapping their labels, with Bravo
 * playing from a three-song list. The playlist test reads rows by adapter position and checks each
 * click against PlayerManager. The timer test follows the choice stored under "_tag_timer_" in the
 * app's preferences while it advances the idled clock, so minutes of waiting pass at once.
 */
package com.app.music.player;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.app.music.player.dialog.PlayListDialog;
import com.app.music.player.dialog.TimerDialog;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.app.music.player.AppHarness.idle;
import static com.app.music.player.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 6 and 7: the playlist dialog and the sleep timer dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDialogsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
        main = AppHarness.launch().main.get();
        PlayerManager.getInstance().setPlaylist(AppHarness.songs("Alpha", "Bravo", "Charlie"));
        // Index 1 is Bravo, so the dialog's middle row is the playing one.
        PlayerManager.getInstance().playIndex(1);
        idle(0);
    }

    private Dialog open(String item) {
        tap(main.getWindow().getDecorView(), item);
        // 100 ms lets the dialog show before the latest one is read.
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static TextView row(RecyclerView list, int position) {
        // Reads a row through the view holder at an adapter position. That row must be bound, or
        // the holder is null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title);
    }

    /**
     * Maps songs to their titles in list order, for comparison with a text list.
     */
    private static ArrayList<String> titles(ArrayList<Music> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (Music music : songs) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void playlistDialogMarksPlaysAndDeletes() {
        Dialog dialog = open("List");
        assertTrue(dialog instanceof PlayListDialog);
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Alpha", row(list, 0).getText().toString());
        // The playing row is cyan and the others are white.
        assertEquals(Color.WHITE, row(list, 0).getCurrentTextColor());
        assertEquals(Color.CYAN, row(list, 1).getCurrentTextColor());

        // A row tap plays that song and closes the dialog.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertEquals("Charlie", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // closing the dialog leaves the player's playlist whole
        assertEquals(3, PlayerManager.getInstance().getPlaylist().size());

        dialog = open("List");
        list = dialog.findViewById(R.id.recyclerView);
        // Deletes Alpha with its row's delete button; 1000 ms gives the removal time to settle
        // before the rows are counted.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        idle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting removes the song from the player's own playlist, not only from the dialog's
        // list.
        assertEquals("[Bravo, Charlie]", titles(PlayerManager.getInstance().getPlaylist()).toString());
        // the rows left still play
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        assertEquals("Bravo", PlayerManager.getInstance().getCurrentMusic().getTitle());
        AppHarness.playing();
    }

    @Test
    public void sleepTimerPausesWhenTheTimeIsUp() {
        SharedPreferences prefs = main.getSharedPreferences("_MusicPlayer", 0);
        Dialog dialog = open("Sleep timer");
        assertTrue(dialog instanceof TimerDialog);
        // Tapping a choice shows its mark and hides the "not open" mark.
        tap(dialog.getWindow().getDecorView(), "10 minutes");
        assertTrue(dialog.findViewById(R.id.tagMinutes_10).isShown());
        assertFalse(dialog.findViewById(R.id.tagNotOpen).isShown());
        tap(dialog.getWindow().getDecorView(), "OK");
        assertFalse(dialog.isShowing());
        // The minutes are stored as text.
        assertEquals("10", prefs.getString("_tag_timer_", null));
        // confirming again without a tap keeps the stored choice
        dialog = open("Sleep timer");
        assertTrue(dialog.findViewById(R.id.tagMinutes_10).isShown());
        tap(dialog.getWindow().getDecorView(), "OK");
        assertEquals("10", prefs.getString("_tag_timer_", null));

        // After 9 of the 10 minutes the song still plays. The next 61 s cross the mark, which
        // pauses it and stores "0", the value the dialog later shows as not open.
        idle(9 * 60_000);
        assertEquals("_player_playing_", PlayerManager.getInstance().getState());
        idle(61_000);
        assertEquals("_player_paused_", PlayerManager.getInstance().getState());
        assertEquals("0", prefs.getString("_tag_timer_", null));

        dialog = open("Sleep timer");
        assertTrue(dialog.findViewById(R.id.tagNotOpen).isShown());
        // typed minutes are clamped to 0..720 and replace the choice
        EditText minutes = dialog.findViewById(R.id.editText);
        // As the text is typed, 1000 becomes 720 and -5 becomes 0.
        minutes.setText("1000");
        assertEquals("720", minutes.getText().toString());
        minutes.setText("-5");
        assertEquals("0", minutes.getText().toString());
        // One typed minute. Confirming below is expected to replace the off state and pause
        // playback after 61 s.
        minutes.setText("1");
        // the extra-action toggle is saved at once
        assertTrue(dialog.findViewById(R.id.tagExtraAction).isSelected());
        dialog.findViewById(R.id.tagExtraAction).performClick();
        assertFalse(dialog.findViewById(R.id.tagExtraAction).isSelected());
        assertFalse(prefs.getBoolean("_tag_timer_extra_action_", true));

        // Plays again first, because the earlier timer left the player paused.
        main.findViewById(R.id.play_status).performClick();
        idle(0);
        assertEquals("_player_playing_", PlayerManager.getInstance().getState());
        tap(dialog.getWindow().getDecorView(), "OK");
        idle(61_000);
        assertEquals("_player_paused_", PlayerManager.getInstance().getState());
    }
}
