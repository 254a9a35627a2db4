/*
 * Covers the splash's permission request and its hand-off to the main screen, the visualizer's
 * renderer modes, the navigation drawer with its lock screen switch, and the rate dialog. Each
 * test starts from reset singletons. The drawer and visualizer checks drive frames and captures by
 * hand, drawing into off-screen bitmaps and reading Robolectric's canvas history to learn what was
 * drawn. The rate hint test relies on state kept between the several MainActivity instances it
 * builds within one test.
 */
package com.app.music.player;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.app.music.player.dialog.ParseHintDialog;
import com.app.music.player.view.visualizer.VisualizerView;
import com.appsuneed.free.music.player.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVisualizer;

import java.lang.reflect.Field;

import static com.app.music.player.AppHarness.app;
import static com.app.music.player.AppHarness.idle;
import static com.app.music.player.AppHarness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1, 4, 5 and 17: the launch, the visualizer, the drawer and the rate hint.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
    }

    @Test
    public void splashOpensMainOnceThePermissionsAreAnswered() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Index 2 of the last permission request must be record audio, which the platform
        // Visualizer requires.
        assertEquals("android.permission.RECORD_AUDIO",
                shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[2]);
        // Drains any intent fired during setup, so the null check after five idle seconds sees
        // only a start made while the request is still unanswered.
        shadowOf(splash.get()).getNextStartedActivity();
        idle(5000);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // the user answers: the splash moves on after 3 s whatever the answer
        splash.get().onRequestPermissionsResult(100, new String[0], new int[0]);
        idle(3000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The splash itself must have logged under ClientManager before the main screen exists.
        assertFalse(ShadowLog.getLogsForTag("ClientManager").isEmpty());

        AppHarness.launch();
        assertTrue(logged("ClientSdk", "onCreate MainActivity"));
        assertTrue(logged("ClientSdk", "show custom"));
        assertTrue(logged("ClientManager", "refresh default 4"));
    }

    /**
     * Looks for an exact message match among every entry under the tag, and returns false when the
     * tag has none.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** Draws the visualizer after one capture and tells which renderers drew: "lines", "path". */
    private static String drawn(MainActivity main) throws Exception {
        // The Visualizer is a private field of MainActivity, read by reflection so that its shadow
        // can be fed data.
        Field field = MainActivity.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        ShadowVisualizer visualizer = shadowOf((Visualizer) field.get(main));
        // The fake source fills the waveform with i*7 and the FFT with i*3, each cut to a byte, so
        // both captures carry data that varies across the array.
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] data) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (i * 7);
                }
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] data) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (i * 3);
                }
                return Visualizer.SUCCESS;
            }
        });
        // The capture is expected to reach the view only while the activity is started. The view
        // then draws from whatever it last received.
        visualizer.triggerDataCapture();
        VisualizerView view = main.findViewById(R.id.visualizerView);
        // Uses a fresh bitmap the size of the view, so the canvas history counts this one draw
        // only.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        // Counts the drawLine and drawPath calls recorded with their paints, giving for example "8
        // lines, 0 paths" for the first mode.
        return shadow.getLinePaintHistoryCount() + " lines, " + shadow.getPathPaintHistoryCount() + " paths";
    }

    @Test
    public void arrowsStepThroughTheRenderers() throws Exception {
        AppHarness app = AppHarness.launch();
        MainActivity main = app.main.get();
        // while stopped, captures are dropped
        app.main.pause().stop();
        assertEquals("0 lines, 0 paths", drawn(main));
        // Restarted in lifecycle order, start before resume, so captures flow to the view again.
        app.main.start().resume();
        // mode 1: a line and a spectrum of 256 bins / 32
        assertEquals("8 lines, 0 paths", drawn(main));
        // ">" steps from mode 1 to 2 to 3 and wraps back to 1. The "<" taps below walk back from 1
        // to 3, then from 3 to 2.
        tap(main.getWindow().getDecorView(), ">");
        // mode 2: bars, 256 bins / 16
        assertEquals("16 lines, 0 paths", drawn(main));
        tap(main.getWindow().getDecorView(), ">");
        // mode 3: a wave
        assertEquals("0 lines, 1 paths", drawn(main));
        tap(main.getWindow().getDecorView(), ">");
        assertEquals("8 lines, 0 paths", drawn(main));
        tap(main.getWindow().getDecorView(), "<");
        assertEquals("0 lines, 1 paths", drawn(main));
        tap(main.getWindow().getDecorView(), "<");
        assertEquals("16 lines, 0 paths", drawn(main));
    }

    @Test
    public void drawerOpensClosesAndSavesTheLockScreenSwitch() {
        MainActivity main = AppHarness.launch().main.get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // The same Menu tap opens the drawer when it is closed and closes it when it is open.
        tap(main.getWindow().getDecorView(), "Menu");
        // isDrawerOpen is read only after the slide has been rendered through to its end.
        render(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        tap(main.getWindow().getDecorView(), "Menu");
        render(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // The switch starts selected, so the lock screen is on by default.
        assertTrue(main.findViewById(R.id.lockScreenSwitch).isSelected());
        tap(main.getWindow().getDecorView(), "Lock screen");
        assertFalse(main.findViewById(R.id.lockScreenSwitch).isSelected());
        // The default given here is true, so this passes only if false was actually written.
        assertFalse(main.getSharedPreferences("_MusicPlayer", 0).getBoolean("_tag_lock_screen_", true));
        tap(main.getWindow().getDecorView(), "Lock screen");
        assertTrue(main.findViewById(R.id.lockScreenSwitch).isSelected());
    }

    /** Draws a second of frames, which moves the drawer's slide along as the screen would. */
    private static void render(DrawerLayout drawer) {
        View root = drawer.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each make about one second of animation time on the idled clock.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            root.draw(canvas);
        }
    }

    @Test
    public void rateHintShowsOnTheSecondLaunchOnly() {
        AppHarness.launch();
        // The first launch shows no rate hint.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ParseHintDialog);

        // A second MainActivity built in the same test counts as the second launch and shows the
        // hint at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof ParseHintDialog);
        assertTrue(hint.isShowing());
        // Rate opens the app's store page through a view intent.
        tap(hint.getWindow().getDecorView(), "Rate");
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.appsuneed.free.music.player",
                store.getDataString());

        // Clears the dialog history so the third launch can be seen to show none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
