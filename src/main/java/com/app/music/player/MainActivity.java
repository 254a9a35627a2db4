/*
 * Drives the main player screen: it starts BridgeService, mirrors PlayerManager state into the
 * title, artist, seek bar, play and mode buttons, and feeds an audio session into a VisualizerView
 * that uses one of three renderer sets. Between onStart and onStop the activity is registered with
 * PlayerEventDispatcher. Its callbacks (onAudioSession, onProgress, onMusicChanged, onStatus) post
 * their view updates through runOnUiThread. In the same window a repeating handler message calls
 * ClientManager.refresh every 45 seconds. Visualizer objects are cached per session id and
 * released together in onDestroy.
 */
package com.app.music.player;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.core.PlayerListener;
import com.android.audio.player.data.store.SettingsStore;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.client.ClientManager;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.dialog.ParseHintDialog;
import com.app.music.player.dialog.PlayListDialog;
import com.app.music.player.dialog.TimerDialog;
import com.app.music.player.service.BridgeService;
import com.app.music.player.tool.AppUtils;
import com.app.music.player.tool.PrefsStore;
import com.app.music.player.tool.ScreenUtils;
import com.app.music.player.tool.StringUtils;
import com.app.music.player.view.visualizer.VisualizerView;
import com.app.music.player.view.visualizer.renderer.BarRenderer;
import com.app.music.player.view.visualizer.renderer.LineRenderer;
import com.app.music.player.view.visualizer.renderer.SpectrumRenderer;
import com.app.music.player.view.visualizer.renderer.WaveRenderer;
import com.appsuneed.free.music.player.R;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements PlayerListener<Music> {
    private TextView currentProgress, totalLength;
    /**
     * Last total length seen by onProgress. The starting value of -1 makes the first progress
     * event always set the seek bar maximum and the total-length label.
     */
    private long duration = -1;
    private SeekBar seekBar;

    private ImageView playModeView;
    private ImageView playStatusView;
    private VisualizerView visualizerView;
    /**
     * Current renderer set, kept within 1..3: 1 is a line plus a spectrum renderer, 2 a
     * BarRenderer and 3 a WaveRenderer. onGoLeft and onGoRight wrap it around the ends.
     */
    private int visualizerMode = 1;
    private Visualizer visualizer = null;
    /**
     * Holds _player_mode_random_, _player_mode_cycle_ or _player_mode_single_. loadPlayMode sets
     * it in onCreate and onPlayMode cycles it.
     */
    private String playerMode;
    private ImageView lockScreenSwitch;
    private TextView titleView, singerView;
    private SettingsStore configProvider = null;
    /**
     * Keyed by audio session id, so switching back to a session reuses its Visualizer instead of
     * creating another. Every entry is released and the map set to null in onDestroy.
     */
    private Map<Integer,Visualizer> visualizers = new HashMap<Integer,Visualizer>();
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FrameLayout container;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 drives the keep-alive loop: scheduleKeepAlive refreshes and then reposts
            // message 0 after a delay, so one send in onStart keeps it running.
            if(msg.what == 0){
                scheduleKeepAlive();
            }
        }
    };

    @Override
    protected void initView() {
        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) this.findViewById(R.id.navigation);
        container = (FrameLayout) this.findViewById(android.support.design.R.id.container);
        titleView = (TextView) this.findViewById(android.support.v4.R.id.title);
        singerView = (TextView) this.findViewById(R.id.singer);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        currentProgress = (TextView) findViewById(R.id.current_progress);
        totalLength = (TextView) findViewById(R.id.total_length);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playModeView = (ImageView) this.findViewById(R.id.play_mode);
        playStatusView = (ImageView) this.findViewById(R.id.play_status);

        // Seeking happens only when a drag is released, so the player gets one seekTo per gesture
        // rather than one per step. The progress uses the same units as the total from onProgress,
        // because that total became the bar's maximum.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                int progress = seek.getProgress();
                PlayerManager.getInstance().seekTo(progress);
            }
        });
    }

    @Override
    public void onAudioSession(int sessionId) {
        // The player reports a session id here, and it is bound to the visualizer through the same
        // cache that switchVisualizer keeps.
        switchVisualizer(sessionId);
    }

    @Override
    public void onProgress(final long cur, final long total) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The maximum and the total label are rewritten only when the length changes,
                    // for example a new track reporting 240000 after 180000. Ticks with the same
                    // total only move the current position and its label.
                    if (duration != total) {
                        duration = total;
                        if (seekBar != null)
                            seekBar.setMax((int) duration);
                        if (totalLength != null)
                            totalLength.setText(AppUtils.formatDuration(duration));
                    }

                    if (currentProgress != null)
                        currentProgress.setText(AppUtils.formatDuration(cur));
                    if (seekBar != null)
                        seekBar.setProgress((int) cur);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (music != null) {
                        titleView.setText(music.getTitle());
                        singerView.setText(music.getSinger());
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatus(final String status) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The play button's selected state means "playing". Any status other than
                    // _player_playing_ clears it, and onPlayStatus reads the same state to choose
                    // between pause and play.
                    playStatusView.setSelected(status.equals("_player_playing_"));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // Start BridgeService
        Intent intent = new Intent(this, BridgeService.class);
        startService(intent);
        // initView must run first, because initNavigationView needs navigationView and
        // loadPlayMode needs playModeView, both found there.
        initView();
        initNavigationView();
        loadPlayMode();
        showParseDialogIfNeeded();
    }

    @Override
    protected void onDestroy() {

        if (navigationView != null)
            navigationView.removeAllViews();

        if (visualizerView != null) {
            visualizerView.release();
        }

        ClientManager.release("default");

        try {
            // Keys are copied to an array before the loop. Each release has its own try, so one
            // Visualizer that fails does not stop the others from being released.
            for (Object key : visualizers.keySet().toArray()) {
                try {
                    visualizers.get(key).release();
                } catch (Exception ex) {
                }
            }
            visualizers.clear();
            visualizers = null;
        } catch (Exception ex) {
        }

        super.onDestroy();
        // Once handler is null, scheduleKeepAlive stops reposting even if a pending message still
        // fires.
        handler = null;
    }

    public void onEqualizer(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onGoLeft(View view) {
        // Steps backwards 3, 2, 1 and wraps: from 1 it drops to 0, which becomes 3.
        visualizerMode--;
        if (visualizerMode <= 0)
            visualizerMode = 3;
        applyVisualizerMode(visualizerMode);
    }

    public void onGoRight(View view) {
        // From 3 it rises to 4, which wraps back to 1.
        visualizerMode++;
        if (visualizerMode > 3)
            visualizerMode = 1;
        applyVisualizerMode(visualizerMode);
    }

    public void onNavigationLocalMusic(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onNavigationLockScreen(View view) {
        // The stored flag defaults to true, so the first tap with nothing saved writes false and
        // unselects the switch.
        boolean status = !PrefsStore.getInstance().getBoolean(this, "_tag_lock_screen_", true);
        PrefsStore.getInstance().putValue(this, "_tag_lock_screen_", status);
        setLockScreenSelected(status);
    }

    public void onNavigationSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onNavigationTimer(View view) {
        new TimerDialog(this).show();
    }

    public void onPlayList(View view) {
        new PlayListDialog(this).show();
    }

    public void onPlayMode(View view) {
        // Cycles random to cycle to single and back to random, changing the icon each time. A
        // value outside these three is left unchanged but is still passed to setPlayMode.
        if (playerMode.equals("_player_mode_random_")) {
            playerMode = "_player_mode_cycle_";
            playModeView.setImageResource(R.mipmap.icon_play_mode_cycle);
        } else if (playerMode.equals("_player_mode_cycle_")) {
            playerMode = "_player_mode_single_";
            playModeView.setImageResource(R.mipmap.icon_play_mode_single);
        } else if ((playerMode.equals("_player_mode_single_"))) {
            playerMode = "_player_mode_random_";
            playModeView.setImageResource(R.mipmap.icon_play_mode_random);
        }
        PlayerManager.getInstance().setPlayMode(playerMode);
    }

    public void onPlayNext(View view) {
        PlayerManager.getInstance().next();
    }

    public void onPlayPrevious(View view) {
        PlayerManager.getInstance().previous();
    }

    public void onPlayStatus(View view) {
        // The button's selected state, set by onStatus and updatePlayerUi, decides the action. It
        // is flipped here at once rather than waiting for the next onStatus callback.
        if (playStatusView.isSelected()) {
            PlayerManager.getInstance().pause();
            playStatusView.setSelected(false);
        } else {
            PlayerManager.getInstance().play();
            playStatusView.setSelected(true);
        }
    }

    public void onSideMenu(View view){
        if(drawerLayout.isDrawerOpen(Gravity.START)){
            drawerLayout.closeDrawer(Gravity.START);
        }else{
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A TextView needs to be focusable for its marquee to scroll, so scrolling is turned on
        // here and off again in onStop.
        if (titleView != null) {
            titleView.setFocusable(true);
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        // Events arrive only while the activity is registered below, so the title, artist and play
        // state are read again from PlayerManager to catch up on changes made while it was
        // stopped.
        updatePlayerUi();
        visualizerView.setStopped(false);

        // Bind VisualizerView
        switchVisualizer(PlayerManager.getInstance().getAudioSessionId());

        // Paired with removeListener in onStop, so callbacks update views only while the activity
        // is started.
        PlayerEventDispatcher.getInstance().addListener(this);

        // Starts the keep-alive loop at once. onStop removes the pending message to end it.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (titleView != null) {
            titleView.setFocusable(false);
            titleView.setEllipsize(null);
        }
        visualizerView.setStopped(true);

        PlayerEventDispatcher.getInstance().removeListener(this);

        handler.removeMessages(0);
    }

    private void applyVisualizerMode(int visualizerMode) {
        // Renderers are cleared first so that a mode switch replaces them instead of stacking
        // them. Any value outside 1..3 falls back to the mode 1 set.
        visualizerView.clearRenderers();
        switch (visualizerMode) {
            case 1:
                initBarsVisualizer(visualizerView);
                break;
            case 2:
                initWaveVisualizer(visualizerView);
                break;
            case 3:
                initLineVisualizer(visualizerView);
                break;
            default:
                initBarsVisualizer(visualizerView);
                break;
        }
    }

    private void initBarsVisualizer(VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);

            Paint mLinePowerPaint = new Paint();
            mLinePowerPaint.setStrokeWidth(ScreenUtils.dipToPx(this, 1));
            mLinePowerPaint.setAntiAlias(true);
            mLinePowerPaint.setColor(Color.argb(255, 222, 92, 143));
            LineRenderer lineRenderer = new LineRenderer(mLinePowerPaint, true);
            visualizerView.addRenderer(lineRenderer);

            Paint mFftPaint = new Paint();
            mFftPaint.setStrokeWidth(ScreenUtils.dipToPx(this, 3));
            mFftPaint.setAntiAlias(true);
            mFftPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));// 第二次绘制使用LIGHTEN,使第二次绘制与第一次绘制颜色相结合
            mFftPaint.setColor(Color.argb(255, 222, 92, 143));
            SpectrumRenderer spectrumRenderer = new SpectrumRenderer(mFftPaint, 32, true);
            visualizerView.addRenderer(spectrumRenderer);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void initWaveVisualizer(VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);
            Paint mFftPaint = new Paint();
            mFftPaint.setStrokeWidth(ScreenUtils.dipToPx(this, 20));
            mFftPaint.setAntiAlias(true);
            mFftPaint.setColor(Color.argb(200, 56, 138, 252));
            // Mode 2 uses a BarRenderer in translucent blue. Its dip array (2, 1) is converted to
            // pixels for the current screen density.
            BarRenderer barRenderer = new BarRenderer(
                    16,
                    mFftPaint,
                    false,
                    new float[]{
                            ScreenUtils.dipToPx(this, 2),
                            ScreenUtils.dipToPx(this, 1)
                    },
                    0f);
            visualizerView.addRenderer(barRenderer);

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void initLineVisualizer(VisualizerView visualizerView) {
        try {
            visualizerView.setTag(false);
            Paint mForePaint = new Paint();
            mForePaint.setStrokeWidth(ScreenUtils.dipToPx(this, 1));
            mForePaint.setAntiAlias(true);
            mForePaint.setStyle(Paint.Style.STROKE);
            mForePaint.setColor(Color.argb(200, 56, 138, 252));
            // Mode 3 draws a stroked WaveRenderer with a 1 dip line in the same translucent blue
            // as mode 2.
            WaveRenderer waveRender = new WaveRenderer(6, mForePaint, false);
            visualizerView.addRenderer(waveRender);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    // Loads the saved play mode and shows its icon
    private String loadPlayMode() {
        // The SettingsStore is created on the first call and kept in the field, so later calls
        // reuse it.
        if (configProvider == null) {
            configProvider = new SettingsStore(this);
        }

        // Reads the keyStatus column of the ConfigSwitch row whose keyTitle is _player_mode_.
        String playMode = configProvider.queryStatus(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_player_mode_"}, null);

        // With nothing stored, the mode defaults to cycle and the method returns before any icon
        // is set or setPlayMode is called.
        if (StringUtils.isEmpty(playMode)) {
            playerMode = "_player_mode_cycle_";
            return playerMode;
        } else {
            playerMode = playMode;
            if (playerMode.equals("_player_mode_random_")) {
                playModeView.setImageResource(R.mipmap.icon_play_mode_random);
            } else if (playerMode.equals("_player_mode_cycle_")) {
                playModeView.setImageResource(R.mipmap.icon_play_mode_cycle);
            } else if ((playerMode.equals("_player_mode_single_"))) {
                playModeView.setImageResource(R.mipmap.icon_play_mode_single);
            } else {
                // A stored value that matches none of the three modes is treated as cycle.
                playerMode = "_player_mode_cycle_";
                playModeView.setImageResource(R.mipmap.icon_play_mode_cycle);
            }
        }

        PlayerManager.getInstance().setPlayMode(playerMode);
        // Returns the string as read rather than the normalised playerMode. If the stored value is
        // unknown, that value is returned even though playerMode is now cycle.
        return playMode;
    }

    private void initNavigationView() {
        //Fill navigationView data
        View view = LayoutInflater.from(this).inflate(R.layout.layout_navigation, null);
        // The inflated layout must be attached first; only then can lockScreenSwitch be found
        // through the activity's findViewById.
        navigationView.addView(view);
        lockScreenSwitch = (ImageView) this.findViewById(R.id.lockScreenSwitch);
        // The lock-screen setting counts as on when it has never been saved.
        boolean status = PrefsStore.getInstance().getBoolean(this, "_tag_lock_screen_", true);
        setLockScreenSelected(status);
    }

    // Attaches a Visualizer for the audio session, reusing a cached one if present
    private void switchVisualizer(int audioSession) {
        try {
            // Renderers are rebuilt for the current mode before the Visualizer is attached.
            applyVisualizerMode(visualizerMode);
            if (visualizers.containsKey(audioSession)) {
                visualizer = visualizers.get(audioSession);
                visualizerView.setVisualizer(visualizer);
            } else {
                // A Visualizer for a session not seen before is cached here. A later call with the
                // same id then takes the branch above.
                visualizer = new Visualizer(audioSession);
                visualizerView.setVisualizer(visualizer);
                visualizers.put(audioSession, visualizer);
            }
        } catch (RuntimeException ex) {
            // A RuntimeException from creating or attaching the Visualizer is only logged, so the
            // screen keeps working without a visualizer.
            ex.printStackTrace();
        }
    }

    private void setLockScreenSelected(boolean status) {
        // lockScreenSwitch stays null until initNavigationView finds it, so earlier calls change
        // nothing.
        if (lockScreenSwitch != null)
            lockScreenSwitch.setSelected(status);
    }

    private void showParseDialogIfNeeded() {
        // The hint is shown once, on the second launch. The first launch only clears ha_parse. The
        // next launch finds hei_parse still true, shows ParseHintDialog and clears it. Later
        // launches do nothing.
        if (PrefsStore.getInstance().getBoolean(this, "ha_parse", true)) {
            PrefsStore.getInstance().putValue(this, "ha_parse", false);
        } else if (PrefsStore.getInstance().getBoolean(this, "hei_parse", true)) {
            new ParseHintDialog(this).show();
            PrefsStore.getInstance().putValue(this, "hei_parse", false);
        }
    }

    private void scheduleKeepAlive(){
        // Calls ClientManager.refresh with "default" and 4, then reposts message 0 after 3 * 15 *
        // 1000 = 45000 ms. This repeats every 45 seconds until onStop removes the message.
        ClientManager.refresh("default", 4);

        // handler is null after onDestroy, which ends the loop.
        if(handler != null){
            handler.sendEmptyMessageDelayed(0,3 * 15 * 1000);
        }
    }

    private void updatePlayerUi(){
        Music music = PlayerManager.getInstance().getCurrentMusic();
        if(music != null){
            titleView.setText(music.getTitle());
            singerView.setText(music.getSinger());
        }
        // Compared against the same _player_playing_ status that onStatus uses.
        playStatusView.setSelected(PlayerManager.getInstance().getState().equals("_player_playing_"));
    }
}
