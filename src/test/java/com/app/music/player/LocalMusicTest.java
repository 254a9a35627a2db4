/*
 * Drives the local music screen from the main screen's "Local music" entry, using six fake
 * MediaStore rows of which four pass the screen's filter. Each test starts its next screen from
 * the intent the previous screen fired. It keeps that screen's controller in a static field so the
 * screen can be recreated later. Helpers find the four tab pages by their pager fragment tags and
 * turn each list's attached rows into lists of text, which the assertions compare in display order
 * or sorted. Playback is checked through the shared PlayerManager after the main looper is idled.
 */
package com.app.music.player;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.app.music.player.view.tab.TabManager;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.app.music.player.AppHarness.app;
import static com.app.music.player.AppHarness.await;
import static com.app.music.player.AppHarness.idle;
import static com.app.music.player.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9, 10 and 11: local music in four tabs, a group's detail, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    private LocalMusicActivity localMusic;
    private static ActivityController<? extends android.app.Activity> started;

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
        // Six songs go in. Gone has a null folder, so no file is made for it, and Short lasts 30
        // s, so the song tab is expected to show only the other four.
        FakeMediaStore.install()
                .add("Alpha", "Adele", "Twenty", "Pop", 200)
                .add("Bravo", "Beck", "Odelay", "Rock", 240)
                .add("Charlie", "Adele", "Twenty", "Pop", 180)
                .add("Delta", null, "Odelay", "Rock", 61)
                .add("Gone", "Beck", "Odelay", null, 200)
                .add("Short", "Beck", "Odelay", "Rock", 30);
        MainActivity main = AppHarness.launch().main.get();
        tap(main.getWindow().getDecorView(), "Local music");
        // LocalMusicActivity is not launched directly: the tap above must have fired its intent,
        // which start checks and replays.
        localMusic = (LocalMusicActivity) start(LocalMusicActivity.class);
        awaitTabs();
    }

    /** The songs and the three groupings arrive from background threads. */
    private void awaitTabs() {
        // The counts follow from the four songs kept. There are 4 songs. The artists are Adele,
        // Beck and Unknown for Delta's null artist, so 3. The albums are Twenty and Odelay, so 2,
        // and the folders are Pop and Rock, so 2. The condition is polled, so the tabs may fill in
        // any order.
        await(() -> page(0).getChildCount() == 4 && page(1).getChildCount() == 3
                && page(2).getChildCount() == 2 && page(3).getChildCount() == 2);
    }

    /**
     * Takes the activity the app last asked to start and fails if it is not of the expected class.
     * It then builds and resumes the activity from that same intent so its extras arrive. The
     * controller replaces started, so only the latest screen can be recreated.
     */
    private static android.app.Activity start(Class<? extends android.app.Activity> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        started = Robolectric.buildActivity(expected, intent).setup();
        idle(0);
        return started.get();
    }

    private RecyclerView page(int position) {
        // FragmentPagerAdapter tags each page fragment with the pager's id and the position in
        // this pattern, so a page is found without going through the adapter. The page's fragment
        // must already exist, or findFragmentByTag gives null and getView throws.
        View page = localMusic.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
        return page.findViewById(R.id.recyclerView);
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only child views that are laid out are read, so a count equals the number of rows only
        // while every row fits on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Idles first so a click's start of playback has run. The player AppHarness.playing() returns
     * is dropped, since only the title is compared.
     */
    private static String playing() {
        idle(0);
        AppHarness.playing();
        return PlayerManager.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void fourTabsListSongsAndGroups() {
        // over a minute and on disk only
        assertEquals("[Alpha, Bravo, Charlie, Delta]", rows(page(0), R.id.title).toString());
        // Delta's null artist is expected to show as Unknown.
        assertEquals("[Adele, Beck, Adele, Unknown]", rows(page(0), R.id.subtitle).toString());
        assertEquals(3, page(1).getChildCount());
        // The test does not fix the order of artists, so only membership is checked; the albums
        // and folders below are sorted for the same reason.
        assertTrue(rows(page(1), R.id.title).containsAll(java.util.Arrays.asList("Adele", "Beck", "Unknown")));
        assertEquals("[Odelay, Twenty]", sorted(rows(page(2), R.id.title)));
        assertEquals("[Pop, Rock]", sorted(rows(page(3), R.id.title)));
        // Pop holds Alpha and Charlie, and Rock holds Bravo and Delta. Short is also in Rock but
        // is filtered out by its 30 s length, so each folder counts two.
        assertEquals("[2 songs, 2 songs]", rows(page(3), R.id.subtitle).toString());

        // Row 1 is Bravo, the second song in the order checked above.
        page(0).getChildAt(1).performClick();
        assertEquals("Bravo", playing());
        // the playing song is marked
        idle(0);
        assertEquals(Color.CYAN, ((TextView) page(0).getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        // Play all restarts from the first row, Alpha, even while Bravo plays.
        tap(page(0).getRootView(), "Play all");
        assertEquals("Alpha", playing());

        // tabs and pages follow each other
        ViewPager pager = localMusic.findViewById(R.id.viewPager);
        TabManager tabs = localMusic.findViewById(R.id.manager);
        // A tab tap moves the pager to that tab's position, index 2 for Albums. The lines after
        // check the reverse: a page change moves the tab selection.
        tap(tabs, "Albums");
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        idle(0);
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        // recreated, as on rotation: the tabs the fragment manager restores get the new scan
        started.recreate();
        // recreate makes a new activity instance, so the field is read again from the controller
        // before waiting for the tabs.
        localMusic = (LocalMusicActivity) started.get();
        awaitTabs();
    }

    /**
     * Sorts the given list in place and returns its text form.
     */
    private static String sorted(List<String> texts) {
        java.util.Collections.sort(texts);
        return texts.toString();
    }

    /**
     * Opens the row with this title on the given tab and checks that the detail lists two songs,
     * which holds for both groups the tests pick. A name not in the list gives indexOf -1, so
     * getChildAt returns null and the click throws.
     */
    private RecyclerView openGroup(int page, String name) {
        RecyclerView list = page(page);
        list.getChildAt(rows(list, R.id.title).indexOf(name)).performClick();
        LocalMusicDetailActivity detail = (LocalMusicDetailActivity) start(LocalMusicDetailActivity.class);
        RecyclerView songs = detail.findViewById(R.id.recyclerView);
        assertEquals(2, songs.getChildCount());
        return songs;
    }

    @Test
    public void groupDetailPlaysItsSongs() {
        RecyclerView songs = openGroup(1, "Adele");
        View detail = songs.getRootView();
        // artists and albums get the cover header, with the name in its title and top title
        assertTrue(detail.findViewById(R.id.blurCover).isShown());
        assertEquals("Adele", ((TextView) detail.findViewById(R.id.topTitle)).getText().toString());
        // Alpha and Charlie are the only kept songs whose artist is Adele.
        assertEquals("[Alpha, Charlie]", rows(songs, R.id.title).toString());
        songs.getChildAt(1).performClick();
        assertEquals("Charlie", playing());
        tap(detail, "Play all");
        assertEquals("Alpha", playing());
        tap(detail, "Random play");
        // Random play picks only among the group's two songs, so either title can play and the
        // playlist holds two.
        assertTrue(playing().equals("Alpha") || playing().equals("Charlie"));
        assertEquals(2, PlayerManager.getInstance().getPlaylist().size());

        // folders get the plain header
        songs = openGroup(3, "Rock");
        detail = songs.getRootView();
        assertEquals("Rock", ((TextView) detail.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals(null, detail.findViewById(R.id.blurCover));
        // Rock on the folder tab keeps Bravo and Delta in scan order; Short is left out.
        assertEquals("[Bravo, Delta]", rows(songs, R.id.title).toString());
        // the scanned list the search reads is still whole
        assertEquals(4, com.app.music.player.tool.PlaylistHolder.getInstance().getPlaylist().size());
    }

    @Test
    public void searchMatchesTitleOrArtistInAnyCase() {
        // The header search opens SearchActivity by intent, which start then checks and builds.
        localMusic.findViewById(R.id.headerSearch).performClick();
        SearchActivity search = (SearchActivity) start(SearchActivity.class);
        EditText input = search.findViewById(R.id.editText);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        View loading = search.findViewById(R.id.layoutLoading);

        // "charl" is part of Charlie's title only. Each search waits for the loading overlay to
        // hide, then idles so the results list lays out.
        input.setText("charl");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> loading.getVisibility() == View.GONE);
        idle(0);
        assertEquals("[Charlie]", rows(results, R.id.title).toString());

        // Upper case and a trailing space still match the artist Adele, so both her songs come
        // back in scan order.
        input.setText("ADELE ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> loading.getVisibility() == View.GONE);
        idle(0);
        assertEquals("[Alpha, Charlie]", rows(results, R.id.title).toString());
        // Row 1 of the results is Charlie, and a tap plays it straight from the search list.
        results.getChildAt(1).performClick();
        assertEquals("Charlie", playing());

        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> loading.getVisibility() == View.GONE);
        // With nothing matched, the result is reported only by a toast.
        assertEquals("No result", ShadowToast.getTextOfLatestToast());

        // The toast history is reset so the count below sees only what the empty search does.
        ShadowToast.reset();
        tap(search.getWindow().getDecorView(), "Clear");
        assertEquals("", input.getText().toString());
        // An empty query is not searched at all: the overlay stays hidden and no toast appears.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());

        // a scan that found nothing: no result either, and the overlay goes away
        com.app.music.player.tool.PlaylistHolder.getInstance().getPlaylist().clear();
        // The shared list was just emptied, so even "alpha" has nothing to match.
        input.setText("alpha");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals("No result", ShadowToast.getTextOfLatestToast());

        // a song without an artist fails the search, and the overlay still goes away
        com.app.music.player.tool.PlaylistHolder.getInstance().getPlaylist()
                .add(new com.android.audio.player.bean.Music("9", "Echo", null, "/echo.mp3", "Album", ""));
        // The added song's singer argument is null. The search runs again on the "alpha" still in
        // the input.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> loading.getVisibility() == View.GONE);
    }
}
