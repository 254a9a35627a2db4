package com.app.music.player;

import com.appsuneed.free.music.player.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHarness.resetSingletons();
    }

    @Test
    public void splashOpensMain() {
        AppHarness app = AppHarness.launch();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) System.out.println(item.tag + ": " + item.msg + " " + item.throwable);
        assertTrue(app.main.get().findViewById(R.id.seekBar) != null);
    }
}
