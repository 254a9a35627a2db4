/*
 * Full-screen player view that shows the current song's title, singer, cover, elapsed and total
 * time, play state and music-stream volume. It lets the user pause or play, skip, seek and change
 * the volume. Player updates arrive through the PlayerListener callbacks while the activity is
 * registered with PlayerEventDispatcher, between onStart and onStop; each callback posts its view
 * work through runOnUiThread. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy keeps the volume bar in step with volume changes made elsewhere. Dragging the window
 * right by more than half the screen width closes it.
 */
package com.app.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.PlayerManager;
import com.android.audio.player.bean.Music;
import com.android.audio.player.core.PlayerListener;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.app.music.player.image.ImageLoader;
import com.app.music.player.tool.AppUtils;
import com.app.music.player.tool.ScreenUtils;
import com.appsuneed.free.music.player.R;

public class LockScreenActivity extends AppCompatActivity implements View.OnTouchListener, PlayerListener<Music> {

    private ImageView coverView = null;
    private TextView titleView = null;
    private TextView singerView = null;
    private TextView currentProgressView = null;
    private TextView totalLengthView = null;
    private SeekBar progressBar = null;
    private ImageView statusButton = null;
    private SeekBar volumeBar = null;

    /**
     * downX is where the current touch began; swiping records whether the last move passed the
     * dismiss threshold; screenWidth is read at the end of onCreate.
     */
    private float downX = 0;
    private int screenWidth = 0;
    private boolean swiping = false;

    private AudioManager audioManager = null;

    private Music currentMusic = null;
    /**
     * Last duration applied to the seek bar; it starts at -1, so the first onProgress with any
     * other duration sets the bar maximum and the total time.
     */
    private long currentDuration = -1;

    private void findViews() {
        coverView = (ImageView) findViewById(R.id.cover);
        titleView = (TextView) findViewById(R.id.music_title);
        singerView = (TextView) findViewById(R.id.music_singer);
        currentProgressView = (TextView) findViewById(R.id.current_progress);
        totalLengthView = (TextView) findViewById(R.id.total_length);
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        statusButton = (ImageView) findViewById(R.id.music_status);
        volumeBar = (SeekBar) findViewById(R.id.sound_seekbar);
    }

    private void setupControls() {
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The button's selected state stands for playing. Tapping while selected
                    // pauses, otherwise it plays, and the state flips at once rather than waiting
                    // for onStatus.
                    if (statusButton.isSelected()) {
                        PlayerManager.getInstance().pause();
                        statusButton.setSelected(false);
                    } else {
                        PlayerManager.getInstance().play();
                        statusButton.setSelected(true);
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }
        });

        findViewById(R.id.music_pre)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            PlayerManager.getInstance().previous();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                    }
                });

        findViewById(R.id.music_next)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            PlayerManager.getInstance().next();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                    }
                });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks to the thumb position where the drag ended; the bar's maximum is the
                // duration set in onProgress.
                PlayerManager.getInstance().seekTo(seekBar.getProgress());
            }
        });
    }

    private void loadCurrentMusic() {
        try {
            currentMusic = PlayerManager.getInstance().getCurrentMusic();
            // With no current song there is nothing to show, so the screen is left through
            // onBackPressed.
            if (currentMusic == null) {
                onBackPressed();
                return;
            }
            updateMusicInfo();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void updateMusicInfo() {
        try {
            titleView.setText(currentMusic.getTitle());
            singerView.setText(currentMusic.getSinger());
            ImageLoader.loadImage(this, coverView, currentMusic.getCover());
            // The player state is compared with the "_player_playing_" string; any other state
            // shows the button as not playing.
            if (PlayerManager.getInstance().getState().equals("_player_playing_"))
                statusButton.setSelected(true);
            else
                statusButton.setSelected(false);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void setupVolume() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The bar spans 0 to the music stream's maximum, so its progress is a volume step that can
        // be passed straight to setStreamVolume.
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVol);
        volumeBar.setProgress(currentVol);

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's moves set the volume; setProgress calls from the receiver just
                // show it. FLAG_PLAY_SOUND asks the system to play a tone at the new level.
                if (fromUser && audioManager != null)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void registerReceivers() {
        IntentFilter filter =new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        // Registered in onCreate and unregistered in onDestroy; this pairing must be kept, since
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        registerReceiver(volumeReceiver, filter);
    }

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Time-tick broadcasts pass the filter but are ignored here.
            if (action.equals(Intent.ACTION_TIME_TICK))
                return;
            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (audioManager != null && volumeBar != null) {
                    // Reads the current stream volume instead of the intent extras, so the bar
                    // shows the level whatever changed it.
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }
    };

    @Override
    public void onAudioSession(int sessionId) {

    }

    @Override
    public void onProgress(final long progress, final long duration) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The maximum and total time change only when the duration differs from the
                    // cached one, so steady ticks only move the progress; both values are cast to
                    // int in the player's own units.
                    if (currentDuration != duration) {
                        currentDuration = duration;
                        if (progressBar != null)
                            progressBar.setMax((int) duration);
                        if (totalLengthView != null)
                            totalLengthView.setText(AppUtils.formatDuration(duration));
                    }
                    if (currentProgressView != null)
                        currentProgressView.setText(AppUtils.formatDuration(progress));
                    if (progressBar != null)
                        progressBar.setProgress((int) progress);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMusicChanged(final Music music) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentMusic is replaced before updateMusicInfo, so the views show the new
                    // song.
                    currentMusic = music;
                    updateMusicInfo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatus(final String status) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same rule as in updateMusicInfo: only "_player_playing_" marks the button
                    // selected.
                    statusButton.setSelected(status.equals("_player_playing_"));
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        findViews();
        setupControls();
        // Touches on the whole window go to onTouch, which drives the swipe-to-dismiss gesture.
        getWindow().getDecorView().setOnTouchListener(this);
        registerReceivers();
        // loadCurrentMusic may call onBackPressed, but onCreate still runs setupVolume and reads
        // the screen width afterwards.
        loadCurrentMusic();
        setupVolume();
        screenWidth = ScreenUtils.getScreenWidth(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(volumeReceiver);
        audioManager = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Player events are received only while the activity is started; the removeListener call
        // in onStop must stay paired with this call.
        PlayerEventDispatcher.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerEventDispatcher.getInstance().removeListener(this);
    }

    /** Swipe right across half the screen to dismiss the lock screen. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If the finger lifts before the threshold was passed, the window snaps back to
                // full opacity and its start position; after a dismiss it is left where it was
                // moved.
                if (!swiping) {
                    v.setAlpha(1.0f);
                    v.setTranslationX(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rightward moves count. For example, with screenWidth 1080, a 300 px drag
                // shifts the window 300 px with alpha 1 - 300/1000 = 0.7, and a drag past 540 px
                // (integer screenWidth/2) closes it with a slide-right animation.
                float moveX = event.getX();
                if (moveX > downX) {
                    float dis = moveX - downX;
                    v.setTranslationX(dis);
                    v.setAlpha(1 - dis/1000);
                    if (dis > screenWidth/2) {
                        swiping = true;
                        onBackPressed();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        swiping = false;
                    }
                }
                break;
        }
        // Returning false means the listener does not consume the event.
        return false;
    }
}
