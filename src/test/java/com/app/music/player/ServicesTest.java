/*
 * Exercises playback driven from outside the activities: the notification, the lock screen, and
 * headset and media key broadcasts. Each test starts from reset singletons with Bravo playing from
 * a three-song list. It reads results from PlayerManager after idling the main looper and sends
 * system broadcasts through the application context. Headset clicks are counted on a separate
 * timer thread, so those checks poll with await and sleep in real time rather than only idling.
 */
package com.app.music.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.data.store.SettingsStore;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.app.music.player.AppHarness.app;
import static com.app.music.player.AppHarness.await;
import static com.app.music.player.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14, 15 and 16: headset buttons, the notification and the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private PlayerManager player;

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
        AppHarness.launch();
        player = PlayerManager.getInstance();
        player.setPlaylist(AppHarness.songs("Alpha", "Bravo", "Charlie"));
        player.playIndex(1);
        idle(0);
    }

    private String current() {
        idle(0);
        // Idles first so a button's effect on the player has run before the title is read.
        return player.getCurrentMusic().getTitle();
    }

    private View notificationView() {
        // The player's notification is expected under id 101; getNotification gives null once it
        // is cancelled.
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(101);
        // Inflates the notification's RemoteViews into real views on each call, so every call
        // reads the latest posted notification and its click intents.
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsWork() throws Exception {
        // a song with album art
        File art = AppHarness.file("Music/cover.png");
        // Copies the launcher icon's bytes into a file under external storage so that it can serve
        // as the song's album art.
        try (InputStream in = app().getResources().openRawResource(R.mipmap.ic_launcher);
             FileOutputStream out = new FileOutputStream(art)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        ArrayList<Music> list = player.getPlaylist();
        Music bravo = list.get(1);
        // Makes a copy of Bravo with the art path as its last argument. The playlist is set again
        // and Bravo replayed so the notification picks up the cover.
        list.set(1, new Music(bravo.getId(), bravo.getTitle(), bravo.getSinger(), bravo.getUrl(), bravo.getAlbum(), art.getAbsolutePath()));
        player.setPlaylist(list);
        player.playIndex(1);
        // Polls until the notification's cover is a decoded bitmap, which shows the art file was
        // read.
        await(() -> ((ImageView) notificationView().findViewById(R.id.cover)).getDrawable() instanceof BitmapDrawable);

        View view = notificationView();
        assertEquals("Bravo", text(view, R.id.title));
        assertEquals("Singer Bravo", text(view, R.id.subtitle));
        // The play state icon shows playing now and switches to paused after the tap below.
        assertEquals(R.mipmap.icon_notification_playing,
                shadowOf(((android.widget.ImageView) view.findViewById(R.id.play_state)).getDrawable()).getCreatedFromResId());

        view.findViewById(R.id.play_state).performClick();
        idle(0);
        assertEquals("_player_paused_", player.getState());
        assertEquals(R.mipmap.icon_notification_paused,
                shadowOf(((android.widget.ImageView) notificationView().findViewById(R.id.play_state)).getDrawable()).getCreatedFromResId());
        notificationView().findViewById(R.id.play_state).performClick();
        idle(0);
        assertEquals("_player_playing_", player.getState());

        // Next moves from Bravo to Charlie, and the notification is posted again with the new
        // title.
        notificationView().findViewById(R.id.play_next).performClick();
        assertEquals("Charlie", current());
        assertEquals("Charlie", text(notificationView(), R.id.title));

        // Tapping the body of the notification opens the main screen.
        notificationView().findViewById(R.id.rootView).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Cancel removes notification 101.
        notificationView().findViewById(R.id.cancel).performClick();
        idle(0);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(101));
    }

    @Test
    public void screenOffShowsTheLockScreenWhileItsSwitchIsOn() {
        // With the switch at its default of on, screen off starts the lock screen. The intent is
        // kept so that screen can be built from it below.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());

        // commit writes at once, so the next screen off sees the switch turned off and starts
        // nothing.
        app().getSharedPreferences("_MusicPlayer", 0).edit().putBoolean("_tag_lock_screen_", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Built from the intent kept from the first screen off.
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        assertEquals("Bravo", text(screen.getWindow().getDecorView(), R.id.music_title));
        assertEquals("Singer Bravo", text(screen.getWindow().getDecorView(), R.id.music_singer));
        View status = screen.findViewById(R.id.music_status);
        // The status button is selected while playing, and each tap toggles the player's state.
        assertTrue(status.isSelected());
        status.performClick();
        idle(0);
        assertEquals("_player_paused_", player.getState());
        status.performClick();
        idle(0);
        assertEquals("_player_playing_", player.getState());
        screen.findViewById(R.id.music_next).performClick();
        assertEquals("Charlie", current());
        assertEquals("Charlie", text(screen.getWindow().getDecorView(), R.id.music_title));
        screen.findViewById(R.id.music_pre).performClick();
        assertEquals("Bravo", current());

        // the seek bar seeks within the song
        idle(1000);
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertEquals(AppHarness.SONG_MS, seekBar.getMax());
        seekBar.setProgress(30_000);
        // The seek is made when the drag ends, so that callback is called by hand. The position is
        // then read from the active MediaPlayer within 100 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals("Bravo", current());
        assertEquals(30_000, AppHarness.playing().getCurrentPosition(), 100);

        // the volume bar follows the music stream
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        SeekBar volume = screen.findViewById(R.id.sound_seekbar);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        // Sets the volume to 3 directly, then sends the volume change broadcast by its action
        // string so the lock screen reads the stream again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle(0);
        assertEquals(3, volume.getProgress());

        // a swipe right over half the screen closes it
        View window = screen.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // A down near the left edge, then a move of 60% of the width to the right, past the half
        // that closes the screen; no up event is sent.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + window.getWidth() * 0.6f, 100, 0));
        assertTrue(screen.isFinishing());
    }

    /** Presses a key as the system sends it: a down broadcast, then an up broadcast. */
    private void press(int keyCode) {
        // Sends down and then up, each as its own broadcast, and idles the looper after each so
        // the receiver has run.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            app().sendBroadcast(intent);
            idle(0);
        }
    }

    /**
     * Presses the headset button count times, then waits for what the presses do: they are
     * counted for a second on the receiver's timer thread.
     */
    private void clicks(int count, Callable<Boolean> done) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            press(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        await(done);
        // the timer thread resets its count just after handing the presses on
        Thread.sleep(100);
    }

    @Test
    public void headsetClicksAndMediaKeysDriveThePlayerUnlessTurnedOff() throws InterruptedException {
        // One click toggles between pause and play. Two clicks skip to the next song, and three go
        // back, here from Charlie to Bravo.
        clicks(1, () -> player.getState().equals("_player_paused_"));
        clicks(1, () -> player.getState().equals("_player_playing_"));
        clicks(2, () -> current().equals("Charlie"));
        clicks(3, () -> current().equals("Bravo"));
        // The media next and previous keys take effect at once, without going through the click
        // count.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Charlie", current());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Bravo", current());

        // the headset page's switch, as SettingDetailActivity saves it
        Uri config = Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch");
        // Writes "0" for the headset setting through SettingsStore into the config content
        // provider, the way the settings screen stores it.
        new SettingsStore(app()).insertStatuses(config, Collections.singletonMap("_setting_headset_", "0"));
        idle(0);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Sleeps past the one-second counting window so any counted clicks would have acted. Bravo
        // still playing shows that the clicks and the next key were ignored.
        Thread.sleep(1500);
        assertEquals("Bravo", current());
        assertEquals("_player_playing_", player.getState());
    }
}
