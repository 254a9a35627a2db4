/*
 * Drives the equalizer screen: five band seek bars, bass boost and virtualizer dials, preset scene
 * buttons and an on/off switch, all wired to the singleton effect managers. Those managers must
 * have been initialized elsewhere, or every effect call is a no-op. onCreate binds views, applies
 * the stored switch state and loads the saved settings, then configures dials, scenes and bands in
 * that order. When loading fails, band models are rebuilt from the live Equalizer instead.
 * Listeners change the one shared settings object, which onDestroy saves.
 */
package com.android.audio.player.activity;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.VirtualizerManager;
import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerDataException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.prefs.SettingsStore;
import com.android.audio.player.view.CrollerListener;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.android.audio.player.view.equalizerSeekbar.SeekBarListener;

import java.util.ArrayList;

public class EqualizerActivity extends AppCompatActivity {


    /**
     * Receives hertz and divides to kilohertz as a float at 1000 and above, e.g. 3600 gives 3.6KHz
     * and 60 gives 60.0Hz.
     */
    private String formatFrequency(float fre) {
        if (fre >= 1000) {
            fre = fre / 1000;
            return fre +"KHz";
        }
        return fre +"Hz";
    }

    private ImageView equalizerSwitch;

    private CrollerView bassBoostCroller;

    private CrollerView virtualizerCroller;

    private TextView bassBoostPercent;

    private TextView virtualizerPercent;

    private ImageView sceneNormal;

    private ImageView sceneRock;

    private ImageView scenePop;

    private ImageView sceneClassical;

    private ImageView sceneDance;

    private ImageView sceneFlat;

    private ImageView sceneFolk;

    private ImageView sceneMetal;

    private ImageView sceneHiphop;

    private ImageView sceneJazz;

    private TextView sceneTitle;

    private CustomEqualizerSeekBar firstBandSeekBar;

    private CustomEqualizerSeekBar secondBandSeekBar;

    private CustomEqualizerSeekBar thirdBandSeekBar;

    private CustomEqualizerSeekBar fourthBandSeekBar;

    private CustomEqualizerSeekBar fifthBandSeekBar;

    private TextView firstBandTag;

    private TextView secondBandTag;

    private TextView thirdBandTag;

    private TextView fourthBandTag;

    private TextView fifthBandTag;

    private ArrayList<ImageView> sceneViews = new ArrayList<>();

    /**
     * Created and loaded in onCreate, changed by every listener, and saved in onDestroy.
     */
    private EqualizerSettings settings = null;

    private void bindViews() {

        equalizerSwitch = (ImageView) findViewById(R.id.equalizer_switch);
        bassBoostCroller = (CrollerView) findViewById(R.id.croller_bass_boost);
        virtualizerCroller = (CrollerView) findViewById(R.id.croller_virtualizer);
        bassBoostPercent = (TextView) findViewById(R.id.percent_bass_boost);
        virtualizerPercent = (TextView) findViewById(R.id.percent_virtualizer);
        sceneNormal = (ImageView) findViewById(R.id.scene_normal);
        sceneRock = (ImageView) findViewById(R.id.scene_rock);
        scenePop = (ImageView) findViewById(R.id.scene_pop);
        sceneClassical = (ImageView) findViewById(R.id.scene_classical);
        sceneDance = (ImageView) findViewById(R.id.scene_dance);
        sceneFlat = (ImageView) findViewById(R.id.scene_flat);
        sceneFolk = (ImageView) findViewById(R.id.scene_folk);
        sceneMetal = (ImageView) findViewById(R.id.scene_metal);
        sceneHiphop = (ImageView) findViewById(R.id.scene_hiphop);
        sceneJazz = (ImageView) findViewById(R.id.scene_jazz);
        sceneTitle = (TextView) findViewById(R.id.scene_title);
        firstBandSeekBar = (CustomEqualizerSeekBar) findViewById(R.id.equalizer_first_brand_seek_bar);
        secondBandSeekBar = (CustomEqualizerSeekBar) findViewById(R.id.equalizer_second_brand_seek_bar);
        thirdBandSeekBar = (CustomEqualizerSeekBar) findViewById(R.id.equalizer_third_brand_seek_bar);
        fourthBandSeekBar = (CustomEqualizerSeekBar) findViewById(R.id.equalizer_fourth_brand_seek_bar);
        fifthBandSeekBar = (CustomEqualizerSeekBar) findViewById(R.id.equalizer_fifth_brand_seek_bar);
        firstBandTag = (TextView) findViewById(R.id.equalizer_first_brand_tag);
        secondBandTag = (TextView) findViewById(R.id.equalizer_second_brand_tag);
        thirdBandTag = (TextView) findViewById(R.id.equalizer_third_brand_tag);
        fourthBandTag = (TextView) findViewById(R.id.equalizer_fourth_brand_tag);
        fifthBandTag = (TextView) findViewById(R.id.equalizer_fifth_brand_tag);

        // The order here fixes which button stands for each platform preset index in setupScenes:
        // button i is preset i.
        sceneViews.add(sceneNormal);
        sceneViews.add(sceneRock);
        sceneViews.add(scenePop);
        sceneViews.add(sceneClassical);
        sceneViews.add(sceneDance);
        sceneViews.add(sceneFlat);
        sceneViews.add(sceneFolk);
        sceneViews.add(sceneMetal);
        sceneViews.add(sceneHiphop);
        sceneViews.add(sceneJazz);

    }

    /**
     * Builds a band model from a live band level and binds it to the given bar and label. It then
     * stores the model in settings under its frequency label, replacing any band with the same
     * label.
     */
    private void setupBand(int index, short min,  short max , int level, String tag,
                           TextView textView , CustomEqualizerSeekBar bar) {

        EqualizerBand band = new EqualizerBand();
        // seek bar runs from 0 to (max - min); progress is the level shifted by min
        band.setMinEqualizer(min);
        band.setMaxEqualizer(max);
        band.setMax(max - min);
        // Converts the level to a seek-bar position. With range -1500..1500, level 300 gives 300 -
        // (-1500) = 1800, and level -300 gives 1500 + (-300) = 1200.
        level = (level >= 0 ? level - min : max + level);
        band.setProgress(level);
        band.setTag(tag);
        bindBandSeekBar(band, index,  textView , bar);
        if (settings  != null) {
            settings.addBand(band);
        }

    }

    /**
     * Applies the preset and highlights its button only when the saved scene name equals this
     * preset's lowercased name.
     */
    private void updateSceneSelection(ImageView sceneView,  String scene, String preset, short index) {
        if (scene.equals(preset)) {
            sceneView.setSelected(true);
            sceneTitle.setText(preset);
            EqualizerManager.getInstance().usePreset(index);
        }
    }

    /**
     * Applies the preset on click and refreshes the bands.
     */
    private void bindSceneClick(final ImageView sceneView, final String scene, final short index) {
        sceneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every button first so only the clicked scene stays highlighted.
                clearSceneSelection();
                EqualizerManager.getInstance().usePreset(index);
                // Saves the lowercased preset name, which is what setupScenes compares against on
                // the next launch.
                settings.setScene(scene);
                sceneView.setSelected(true);
                sceneTitle.setText(scene);
                // Reads back the levels the preset just set, so the bars and stored bands match
                // the effect.
                refreshBands();
            }
        });
    }

    private void bindBandSeekBar(final EqualizerBand band, final int index,
                        TextView textView ,final CustomEqualizerSeekBar customEqualizerSeekBar) {
        // getBand returns null for a band that was never stored; the bar and label then keep
        // their current state.
        if (band == null) return;
        textView.setText(band.getTag());
        // Range and position are offsets from the band minimum, not levels.
        customEqualizerSeekBar.setMax(band.getMax());
        customEqualizerSeekBar.setProgress(band.getProgress());
        customEqualizerSeekBar.setOnCustomEqualizerSeekBarListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch() {

            }

            @Override
            public void onProgressChanged(int progress) {
                // The same band object is updated and re-put, which keeps its map position because
                // the tag is unchanged.
                if (settings  != null) {
                    band.setProgress(progress);
                    settings.addBand(band);
                }
                // Applies while dragging: level = progress + minimum, e.g. progress 1200 with
                // minimum -1500 gives -300.
                EqualizerManager.getInstance().setBandLevel((short) index,
                        (short) (progress +  band.getMinEqualizer()));
            }

            @Override
            public void onStopTrackingTouch(int progress) {
                // Records the final position without touching the effect.
                if (settings  != null) {
                    band.setProgress(progress);
                    settings.addBand(band);
                }
            }

            @Override
            public void onModeChanged(int mode) {

            }
        });
    }

    /**
     * Keeps the dials' and bars' visual state in step with the enabled flags of all three effects.
     */
    private void setEqualizerEnabled(boolean enabled) {

        bassBoostCroller.setIsSelectedStatus(enabled);
        virtualizerCroller.setIsSelectedStatus(enabled);

        firstBandSeekBar.setCheckedState(enabled);
        secondBandSeekBar.setCheckedState(enabled);
        thirdBandSeekBar.setCheckedState(enabled);
        fourthBandSeekBar.setCheckedState(enabled);
        fifthBandSeekBar.setCheckedState(enabled);

        BassBoostManager.getInstance().setEnabled(enabled);
        VirtualizerManager.getInstance().setEnabled(enabled);
        EqualizerManager.getInstance().setEnabled(enabled);

    }

    private void setupSwitch() {
        // The on/off state lives under its own key, separate from the JSON settings, and defaults
        // to off.
        boolean active = SettingsStore.getInstance().getBoolean(this,
                "_equalizer_", false);

        equalizerSwitch.setSelected(active);

        setEqualizerEnabled(active);

        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new state is the opposite of the current selection; it is persisted before
                // the view and the effects change.
                boolean active = !equalizerSwitch.isSelected();
                if (equalizerSwitch.isSelected()) {
                    SettingsStore.getInstance().putValue(EqualizerActivity.this,
                            "_equalizer_", false);
                } else {
                    SettingsStore.getInstance().putValue(EqualizerActivity.this,
                            "_equalizer_", true);
                }
                equalizerSwitch.setSelected(active);
                setEqualizerEnabled(active);
            }
        });
    }

    private void setupCrollers() {
        // bass boost
        bassBoostPercent.setText(settings.getBassBoost() +"%");
        bassBoostCroller.setProgress(settings.getBassBoost());
        bassBoostCroller.setListener(new CrollerListener() {
            @Override
            public void onStopTrackingTouch(int value) {

            }

            @Override
            public void onProgressChanged(int value) {
                bassBoostPercent.setText(value +"%");
                settings.setBassBoost(value);
                // Dial value times ten is the effect strength, e.g. 75 becomes 750, the same
                // scaling BassBoostManager.setActive uses to restore it.
                BassBoostManager.getInstance().setStrength((short) (value * 10.0F));
            }

            @Override
            public void onModeChanged(int mode) {

            }
        });

        // virtualizer
        virtualizerPercent.setText(settings.getVirtualizer() +"%");
        virtualizerCroller.setProgress(settings.getVirtualizer());
        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onStopTrackingTouch(int value) {

            }

            @Override
            public void onProgressChanged(int value) {
                virtualizerPercent.setText(value +"%");
                // Same scaling as bass boost, e.g. 40 gives 400; the stored value is what
                // VirtualizerManager.setActive restores.
                VirtualizerManager.getInstance().setStrength((short) (value * 10.0F));
                settings.setVirtualizer(value);
            }

            @Override
            public void onModeChanged(int mode) {

            }
        });
    }

    private void setupScenes() {
        // scene
        String scene = settings.getScene();
        if (scene == null) {
            sceneTitle.setText("normal");
            sceneNormal.setSelected(true);
        }


        // An empty saved scene shows the normal button as selected without applying any preset.
        if (scene.length() == 0) {
            sceneTitle.setText("normal");
            sceneNormal.setSelected(true);
        }

        // Zero when the equalizer is not initialized, which skips the loop and leaves the scene
        // buttons without click handlers.
        short num = EqualizerManager.getInstance().getNumberOfPresets();

        short i = 0;
        while (i < num) {
            try {
                String s = EqualizerManager.getInstance().getPresetName(i);
                s = s.toLowerCase();
                // There are ten buttons; a device reporting more presets throws here, and the
                // catch stops the loop, leaving the extra presets unbound.
                ImageView view = sceneViews.get(i);
                view.setTag(s);
                bindSceneClick(view, s, i);

                // For the saved scene this applies the preset, and the block below reads the
                // resulting band levels back into the bars and settings.
                updateSceneSelection(view, scene, s, i);
                if (scene.equals(s)) {
                    view.setSelected(true);
                    sceneTitle.setText(s);
                    refreshBands();
                }

                ++i;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    private void clearSceneSelection() {
        sceneNormal.setSelected(false);
        sceneRock.setSelected(false);
        scenePop.setSelected(false);
        sceneClassical.setSelected(false);
        sceneDance.setSelected(false);
        sceneFlat.setSelected(false);
        sceneFolk.setSelected(false);
        sceneMetal.setSelected(false);
        sceneHiphop.setSelected(false);
        sceneJazz.setSelected(false);
    }

    /**
     * Binds the first five stored bands, in insertion order, to the five bars; bands missing from
     * settings yield null and leave their bar untouched.
     */
    private void setupBands() {
        // bands
        for (int i = 0; i < 5; i++) {
            EqualizerBand b = settings.getBand(i);
            switch (i) {
                case 0:
                    bindBandSeekBar(b, 0,  firstBandTag, firstBandSeekBar);
                    break;
                case 1:
                    bindBandSeekBar(b, 1,  secondBandTag, secondBandSeekBar);
                    break;
                case 2:
                    bindBandSeekBar(b, 2,  thirdBandTag, thirdBandSeekBar);
                    break;
                case 3:
                    bindBandSeekBar(b, 3,  fourthBandTag, fourthBandSeekBar);
                    break;
                case 4:
                    bindBandSeekBar(b, 4,  fifthBandTag, fifthBandSeekBar);
                    break;
            }
        }
    }

    /**
     * Rebuilds band models from the live equalizer's current levels; bands past the fifth are
     * ignored, and nothing happens when the equalizer is null.
     */
    private void refreshBands() {
        Equalizer b = EqualizerManager.getInstance().getEqualizer();
        if (b == null) return;
        // The band level range is [min, max] in millibels.
        short min = b.getBandLevelRange()[0];
        short max = b.getBandLevelRange()[1];
        short bands = b.getNumberOfBands();
        for (short i = 0; i < bands; i++) {
            // getCenterFreq reports milliHertz, so dividing by 1000 gives the hertz that
            // formatFrequency expects.
            int frequency = b.getCenterFreq(i)/1000;
            short level = b.getBandLevel(i);
            if (i == 0) {
                setupBand(i, min, max, level, formatFrequency(frequency), firstBandTag, firstBandSeekBar);
            } else if (i == 1) {
                setupBand(i, min, max, level, formatFrequency(frequency), secondBandTag, secondBandSeekBar);
            } else if (i == 2) {
                setupBand(i, min, max, level, formatFrequency(frequency), thirdBandTag, thirdBandSeekBar);
            } else if (i == 3) {
                setupBand(i, min, max, level, formatFrequency(frequency), fourthBandTag, fourthBandSeekBar);
            } else if (i == 4) {
                setupBand(i, min, max, level, formatFrequency(frequency), fifthBandTag, fifthBandSeekBar);
            }
        }

    }

    public void onBackButton(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Views must be bound before setupSwitch and the later steps touch them.
        bindViews();

        setupSwitch();

        settings = new EqualizerSettings();
        try  {
            // On failure, any values already read stay in settings.
            settings.load(this);
        } catch (EqualizerDataException e) {
            // Seeds the bars and stored bands from the effect's current levels, so setupBands has
            // bands to bind.
            refreshBands();
            e.printStackTrace();
        }

        // Dials, scenes and bands all read settings, so they must follow the load.
        setupCrollers();

        setupScenes();

        // Runs last, so the bars show settings as they stand after loading and after any saved
        // preset has been read back.
        setupBands();

    }

    @Override
    protected void onDestroy() {
        sceneViews.clear();
        super.onDestroy();
        // Persists every change the listeners made to settings during this screen's life.
        settings.save(this);
        bassBoostCroller.recycleBitmaps();
        virtualizerCroller.recycleBitmaps();
        firstBandSeekBar.release();
        secondBandSeekBar.release();
        thirdBandSeekBar.release();
        fourthBandSeekBar.release();
        fifthBandSeekBar.release();
    }

}
