/*
 * Shows one of four settings screens in a single activity, chosen by the "_page_type_" string
 * extra: a folder rescan with live progress, a fade-length slider, a headset on/off switch, or an
 * about page. onNewIntent checks the extra, sets the matching layout and runs that page's init
 * method, and onCreate also calls it. Fade and headset values are stored as strings under the
 * ConfigSwitch content URI, keyed by keyTitle, through a SettingsStore that is created once and
 * then shared. The rescan page drives a FolderScanTask and tracks its state in the function
 * button's "started"/"stopped" tag.
 */
package com.app.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.data.store.SettingsStore;
import com.app.music.player.application.App;
import com.app.music.player.base.BaseActivity;
import com.app.music.player.tool.FolderScanTask;
import com.app.music.player.tool.StringUtils;
import com.app.music.player.view.RescanView;
import com.appsuneed.free.music.player.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingDetailActivity extends BaseActivity {
    /**
     * Page key from the launching intent; only the four values tested in onNewIntent lead to a
     * layout.
     */
    private String pageType = null;
    private RescanView rescanView = null;
    private TextView scanningPathView = null;
    private TextView scanNumView = null;

    private ImageView headsetSwitchView = null;

    /**
     * Current scan, or null when none is running; startRescan cancels the previous task first, so
     * at most one task is referenced.
     */
    private FolderScanTask rescanTask = null;

    private TextView functionView;

    /**
     * Created on first use by saveFadeTime, saveHeadsetSwitch or loadFadeTime and then reused;
     * loadHeadsetSwitch builds its own instance instead.
     */
    private SettingsStore configStore = null;

    /**
     * Writes the fade length in milliseconds, as a decimal string, into the row whose keyTitle is
     * "_setting_fade_current_time_", the same row loadFadeTime reads.
     */
    private void saveFadeTime(String fadeTime) {
        if (configStore == null) {
            configStore = new SettingsStore(App.getInstance());
        }
        Map<String, String> contentValues = new HashMap<>();
        contentValues.put("_setting_fade_current_time_", fadeTime);
        configStore.updateStatuses(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), contentValues, "keyTitle=?", new String[]{"_setting_fade_current_time_"});
    }

    /**
     * Stores "1" for on and "0" for off under the "_setting_headset_" row, the encoding that
     * loadHeadsetSwitch expects.
     */
    private void saveHeadsetSwitch(boolean isOn) {
        if (configStore == null) {
            configStore = new SettingsStore(App.getInstance());
        }

        Map<String, String> contentValues = new HashMap<>();
        contentValues.put("_setting_headset_", isOn ? "1" : "0");
        configStore.updateStatuses(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), contentValues, "keyTitle=?", new String[]{"_setting_headset_"});
    }

    /**
     * Binds the rescan views and the start/stop button, then starts a scan at once; that is why
     * the tag begins as "started", matching the running task.
     */
    private void initRescanPage() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.common_setting_rescan_title);
        rescanView = (RescanView) findViewById(R.id.rescanView);
        scanningPathView = (TextView) findViewById(R.id.scanningPath);
        scanNumView = (TextView) findViewById(R.id.scanNums);
        functionView = (TextView) findViewById(R.id.function);
        if (functionView != null) {
            functionView.setTag("started");
        }
        // The tag, not the label, decides what a tap does: "started" stops the scan and shows the
        // start label, while "stopped" starts a new scan. onScanFinished and onScanError also set
        // "stopped", so the next tap after a scan ends starts a fresh one.
        functionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String tag = (String) functionView.getTag();
                if (tag.equals("started")) {
                    functionView.setTag("stopped");
                    functionView.setText(R.string.common_setting_rescan_start_rescan);
                    stopRescan();
                    if (rescanView != null) {
                        rescanView.endScan();
                    }
                } else if (tag.equals("stopped")) {
                    functionView.setTag("started");
                    functionView.setText(R.string.common_setting_rescan_stop_rescan);
                    startRescan();
                    if (rescanView != null) {
                        rescanView.beginScan();
                    }
                }
            }
        });
        startRescan();
    }

    /**
     * Cancels any running scan and resets the counter to 0. It then builds a FolderScanTask whose
     * callbacks update the path, the count and the button, and runs it on a new single-thread
     * executor.
     */
    private void startRescan() {
        stopRescan();

        if (scanNumView != null) {
            scanNumView.setText("0");
        }

        rescanTask = new FolderScanTask(new FolderScanTask.ScanCallback() {

            // These callbacks post their view updates with runOnUiThread; exceptions are only
            // printed, so they do not reach the task.
            @Override
            public void onDirectoryFound(final String path) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scanningPathView != null) {
                                try {
                                    scanningPathView.setText(String.format(getString(R.string.common_setting_rescan_path), path));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // num is the running count reported by the task and is shown as plain text, e.g. 42
            // becomes "42".
            @Override
            public void onScanProgress(final int num) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (scanNumView != null) {
                                scanNumView.setText("" + num);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // When the scan completes, the button returns to the start label with tag "stopped"
            // and the animation ends, the same state a user stop leaves.
            @Override
            public void onScanFinished() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (functionView != null) {
                                functionView.setText(R.string.common_setting_rescan_start_rescan);
                                functionView.setTag("stopped");
                            }
                            if (rescanView != null) {
                                rescanView.endScan();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Resets the button and the animation to the stopped state, as onScanFinished does.
            @Override
            public void onScanError() {
                if (functionView != null) {
                    functionView.setText(R.string.common_setting_rescan_start_rescan);
                    functionView.setTag("stopped");
                }
                if (rescanView != null) {
                    rescanView.endScan();
                }
            }
        });
        // Each scan gets its own executor, so a new scan never queues behind a cancelled one. It is
        // shut down at once, so its thread ends with the scan.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        rescanTask.executeOnExecutor(executor);
        executor.shutdown();

        if (rescanView != null) {
            rescanView.beginScan();
        }
    }

    /**
     * cancel(true) also interrupts the worker thread. Clearing the field makes repeat calls from
     * startRescan or onDestroy do nothing.
     */
    private void stopRescan() {
        if (rescanTask != null) {
            rescanTask.cancel(true);
            rescanTask = null;
        }
    }

    /**
     * The slider runs from 0 to 10000 ms, and the label shows seconds by dividing by 1000f, e.g.
     * progress 2500 gives 2.5 in the duration string. The value is saved only when the user
     * releases the thumb, not on every move.
     */
    private void initFadePage() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.common_setting_fade_title);
        final SeekBar fadeSeekBar = (SeekBar) findViewById(R.id.fade_seekbar);
        final TextView fadeLengthView = (TextView) findViewById(R.id.fade_length);
        fadeSeekBar.setMax(10000);
        // The stored value must parse as an integer; Integer.valueOf throws on anything else.
        int initValue = Integer.valueOf(loadFadeTime());
        fadeSeekBar.setProgress(initValue);
        fadeLengthView.setText(String.format(getString(R.string.common_setting_fade_duration), initValue / 1000f));
        fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fadeLengthView.setText(String.format(getString(R.string.common_setting_fade_duration), progress / 1000f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is stored as its decimal string, e.g. 3200 becomes "3200".
                saveFadeTime(seekBar.getProgress() + "");
            }
        });
    }

    /**
     * Reads keyStatus for the fade row. An empty result falls back to "2000", which the slider
     * shows as 2.0 seconds.
     */
    private String loadFadeTime() {
        if (configStore == null) {
            configStore = new SettingsStore(App.getInstance());
        }
        String fadeTime = configStore.queryStatus(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null);
        if (StringUtils.isEmpty(fadeTime)) {
            return "2000";
        }
        return fadeTime;
    }

    /**
     * The ImageView's selected state stands for the switch, and onHeadsetClicked flips it.
     */
    private void initHeadsetPage() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.common_setting_headset_title);
        headsetSwitchView = (ImageView) findViewById(R.id.headset_switch);
        boolean headsetStatus = loadHeadsetSwitch();
        headsetSwitchView.setSelected(headsetStatus);
    }

    /**
     * Any non-empty value other than "0" counts as on, so "1" returns true; an empty result
     * returns false.
     */
    private boolean loadHeadsetSwitch() {
        SettingsStore settingsStore = new SettingsStore(App.getInstance());
        String headset = settingsStore.queryStatus(Uri.parse("content://com.android.audio.player.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?", new String[]{"_setting_headset_"}, null);
        if (StringUtils.isEmpty(headset)) {
            return false;
        }

        return !headset.equals("0");
    }

    private void initAboutPage() {
        ((TextView) findViewById(R.id.headerTitle)).setText(R.string.common_setting_about_title);
        TextView versionView = (TextView) findViewById(R.id.version);
        versionView.setText("1.3");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first launch and later intents share one path for choosing and building the page.
        onNewIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running scan when the screen is torn down.
        stopRescan();
        if (rescanView != null) {
            rescanView.endScan();
            rescanView.release();
        }
    }

    /**
     * Click handler for the headset switch: it saves the inverted state first, then shows it.
     */
    public void onHeadsetClicked(View view) {
        boolean isOn = headsetSwitchView.isSelected() ? false : true;
        saveHeadsetSwitch(isOn);
        headsetSwitchView.setSelected(isOn);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With no intent, no "_page_type_" extra, or an empty value, the activity leaves through
        // onBackPressed and builds no page.
        if (intent == null) {
            onBackPressed();
            return;
        }

        if (!intent.hasExtra("_page_type_")) {
            onBackPressed();
            return;
        }

        pageType = intent.getStringExtra("_page_type_");
        if (TextUtils.isEmpty(pageType)) {
            onBackPressed();
            return;
        }

        // An unmatched page type leaves the activity without a content view.
        if (pageType.equals("_page_type_rescan_")) {
            setContentView(R.layout.activity_rescan);
            initRescanPage();
        } else if (pageType.equals("_page_type_fade_")) {
            setContentView(R.layout.activity_fade);
            initFadePage();
        } else if (pageType.equals("_page_type_headset_")) {
            setContentView(R.layout.activity_headset);
            initHeadsetPage();
        } else if (pageType.equals("_page_type_about_")) {
            setContentView(R.layout.activity_about);
            initAboutPage();
        }
    }
}
