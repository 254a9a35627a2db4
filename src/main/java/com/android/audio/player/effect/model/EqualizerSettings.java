/*
 * Holds the equalizer screen's persisted state (scene name, bass boost and virtualizer values, and
 * bands) and round-trips it as one JSON string in SettingsStore. Bands are kept in a LinkedHashMap
 * keyed by tag, so getBand(index) returns the band whose tag was inserted at that position.
 * Re-adding a band with an existing tag replaces it without changing its position. save writes
 * everything, and load reads it back into the same object, throwing EqualizerDataException on any
 * failure.
 */
package com.android.audio.player.effect.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.android.audio.player.prefs.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerSettings {

    private String scene;

    private Map<String, EqualizerBand> bands = new LinkedHashMap<>();

    private int bassBoost;

    private int virtualizer;

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    /**
     * Returns an empty string for both null and empty, so callers never receive null.
     */
    public String getScene() {
        if (scene == null) {
            return "";
        }

        if (scene.length() == 0) {
            return "";
        }

        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(int virtualizer) {
        this.virtualizer = virtualizer;
    }

    public void addBand(EqualizerBand band) {
        bands.put(band.getTag(), band);
    }

    public EqualizerBand getBand(int index) {
        try {
            // Copies the keys on every call, so each lookup is linear in the number of bands.
            Object[] keys = bands.keySet().toArray();
            Object key = keys[index];
            return bands.get(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void save(Context context) {

        try {

            JSONObject root = new JSONObject();

            root.put("bass_boost", getBassBoost());
            root.put("virtual", getVirtualizer());
            root.put("scene", getScene());

            JSONArray b = new JSONArray();
            Object[] keys = bands.keySet().toArray();
            // Bands are written in map order, so getBand indices stay the same across a save and
            // load.
            for (int i =0; i < keys.length; i++) {
                JSONObject band = new JSONObject();
                EqualizerBand eb = bands.get(keys[i]);
                band.put("tag", eb.getTag());
                band.put("max", eb.getMax());
                band.put("progress", eb.getProgress());
                band.put("minEqualizer", eb.getMinEqualizer());
                band.put("maxEqualizer", eb.getMaxEqualizer());
                b.put(i, band);
            }

            root.put("brand", b);

            // All state goes under one key and replaces any earlier save; a JSONException thrown
            // above skips this write and leaves the stored value unchanged.
            SettingsStore.getInstance().putValue(context, "_equalizer_data_", root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void load(Context context) throws EqualizerDataException {
        // A missing entry yields null, which makes parsing throw, and that is reported as
        // EqualizerDataException.
        String data = SettingsStore.getInstance().
                getString(context, "_equalizer_data_", null);
        try {
            JSONObject root = new JSONObject(data);
            // Fields are set as they are read, so a failure later in parsing leaves these values
            // updated; missing keys default to 0 or an empty string.
            setBassBoost(root.optInt("bass_boost"));
            setVirtualizer(root.optInt("virtual"));
            setScene(root.optString("scene"));
            // optJSONArray returns null when the brand array is missing, so ars.length() throws
            // and the whole load reports failure.
            JSONArray ars = root.optJSONArray("brand");
            for (int i =0; i < ars.length(); i++) {
                JSONObject band = ars.optJSONObject(i);
                EqualizerBand eb = new EqualizerBand();
                String key = band.optString("tag");
                eb.setTag(key);
                eb.setMax(band.optInt("max") );
                eb.setProgress(band.optInt("progress") );
                eb.setMinEqualizer(band.optInt("minEqualizer"));
                eb.setMaxEqualizer(band.optInt("maxEqualizer"));
                // Existing bands are not cleared; loaded ones are added or replace the entry with
                // the same tag.
                bands.put(key, eb);
            }
        } catch (Exception e) {
            throw new EqualizerDataException("error to parse pre equalizer data");
        }
    }

}
