package com.app.music.player;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.bean.Music;

import com.app.music.player.service.BridgeService;
import com.app.music.player.service.PlayNannyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the phone's part for the tests: starts the app from its launcher activity as the system
 * would, and gives MediaPlayer real files to play.
 */
public final class AppHarness {

    /** Every song lasts this long for the shadow MediaPlayer. */
    public static final int SONG_MS = 180_000;

    public ActivityController<MainActivity> main;
    public ServiceController<BridgeService> bridge;
    public ServiceController<PlayNannyService> nanny;

    /**
     * Robolectric keeps static fields from test to test: the app's singletons start anew.
     */
    public static void resetSingletons() {
        // providers keep their database open for the life of the process, and old test
        // processes' ones are only collected
        dalvik.system.CloseGuard.setEnabled(false);
        reset("com.android.audio.player.PlayerManager", "instance");
        reset("com.android.audio.player.event.PlayerEventDispatcher", "instance");
        reset("com.android.audio.player.prefs.SettingsStore", "instance");
        reset("com.android.audio.player.effect.BassBoostManager", "instance");
        reset("com.android.audio.player.effect.EqualizerManager", "instance");
        reset("com.android.audio.player.effect.VirtualizerManager", "instance");
        reset("com.android.audio.player.core.MainHandler", "handler");
        reset("com.app.music.player.tool.PrefsStore", "instance");
        reset("com.app.music.player.tool.PlaylistHolder", "instance");
        reset("com.app.music.player.notification.NotificationController", "instance");
        reset("com.app.music.player.effect.HeadSet", "instance", "callback", "clickCount");
        reset("com.app.music.player.tool.timer.SleepTimer", "instance");
        reset("com.app.music.player.tool.click.ClickThrottle", "lastClickTime");
        reset("com.bumptech.glide.Glide", "glide");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        MEDIA_PLAYERS.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> MEDIA_PLAYERS.add(player));
    }

    /** Every MediaPlayer the app made since resetSingletons, in order. */
    public static final List<MediaPlayer> MEDIA_PLAYERS = new ArrayList<>();

    /** The MediaPlayer that is playing; fails unless exactly one is. */
    public static MediaPlayer playing() {
        MediaPlayer found = null;
        for (MediaPlayer player : MEDIA_PLAYERS) {
            if (shadowOf(player).isReallyPlaying()) {
                assertNull("two players playing", found);
                found = player;
            }
        }
        assertNotNull("no player playing", found);
        return found;
    }

    /** Songs made of real files, as MediaStore would describe them. */
    public static ArrayList<Music> songs(String... titles) {
        ArrayList<Music> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            String path = file("Music/" + titles[i] + ".mp3").getAbsolutePath();
            list.add(new Music(String.valueOf(i + 1), titles[i], "Singer " + titles[i], path, "Album", ""));
        }
        return list;
    }

    private static void reset(String className, String... fields) {
        try {
            for (String name : fields) {
                Field field = Class.forName(className).getDeclaredField(name);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Mounts external storage, grants what the splash asks for, launches the launcher activity, lets its delay run, then
     * starts the activity and the services the app asked for.
     */
    public static AppHarness launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(launcherClass(launcher), launcher).setup();
        idle(2000);
        AppHarness harness = new AppHarness();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        splash.pause().stop().destroy();
        harness.main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(BridgeService.class.getName(), service.getComponent().getClassName());
        harness.bridge = Robolectric.buildService(BridgeService.class, service).create().startCommand(0, 1);
        service = shadowOf(app()).getNextStartedService();
        assertEquals(PlayNannyService.class.getName(), service.getComponent().getClassName());
        harness.nanny = Robolectric.buildService(PlayNannyService.class, service).create().startCommand(0, 1);
        idle(0);
        return harness;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> launcherClass(Intent launcher) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's tasks due within ms of now. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for work on a background thread (RxJava's io scheduler) to reach the main thread. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(10);
                idle(0);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Taps what shows this text, as a user would: the text's view or its nearest clickable
     * parent. Then lets the main looper run.
     */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
        idle(0);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A real, non-empty file under external storage. */
    public static File file(String relativePath) {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }
}
