/*
 * Builds a list of equalizer presets and attaches Android audio effects to one MediaPlayer, all
 * within the constructor. Presets come from a JSON string stored under equalizerlist in
 * SharedPreferences. When that key is absent, thirteen built-in presets are used instead, with
 * names read from string resources. The stored int under index picks one preset. Its band levels
 * and two strength values are applied to an Equalizer, a Virtualizer and a BassBoost bound to the
 * player's audio session, so the player must already exist when the manager is built.
 */
package app.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import brivador.musicplayer.blackmusicplayer.R;

import app.equalizer.EqualizerPreset;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing in this class applies a preset again after construction, so changing presetIndex or a
 * preset's fields later does not by itself change the running effects.
 */
@SuppressLint("NewApi")
public class EqualizerManager {
    public MediaPlayer player;
    public SharedPreferences prefs;
    /**
     * Serves as a scratch slot while the built-in list is filled, so after that block it points at
     * the last preset built. When effects are enabled it is then reset to the preset chosen by
     * presetIndex.
     */
    public EqualizerPreset currentPreset;
    /**
     * Stays null when the stored flag disables effects or when creating the effect throws.
     */
    public Equalizer equalizer;
    public Virtualizer virtualizer;
    public BassBoost bassBoost;

    /**
     * Order matters: presetIndex is a position in this list, so the built-in order fixes which
     * preset each stored index selects.
     */
    public List<EqualizerPreset> presets;
    /**
     * Scratch list for building presets. It stays null when presets came from JSON; otherwise it
     * ends up referring to the last list built, the eq_Bass bands.
     */
    public List<Short> bandLevels;
    /**
     * A null value means no list was ever stored, which triggers the built-in presets below.
     */
    public String savedPresets;
    public Context context;
    /**
     * Defaults to 1, the second preset; in the built-in list that is eq_Normal.
     */
    public int presetIndex;

    public EqualizerManager(SharedPreferences sharedPrefs, Context ctx, MediaPlayer mp) {
        this.prefs = sharedPrefs;
        this.context = ctx;
        this.player = mp;

        savedPresets = prefs.getString("equalizerlist", null);
        presetIndex = prefs.getInt("index", 1);

        // The built list is not written back to preferences here, so each construction without
        // stored JSON builds it again, with names taken from the current locale's strings.
        if (savedPresets == null) {
            presets = new ArrayList<EqualizerPreset>();
            presets.clear();
            bandLevels = null;

            // Each block pairs five band levels in millibels, the unit Equalizer.setBandLevel
            // takes, so 300 means +3 dB, with two strength values. A fresh ArrayList for each
            // preset stops the presets from sharing and growing a single list.
            bandLevels = new ArrayList<Short>();
            bandLevels.add((short) 300);
            bandLevels.add((short) -200);
            bandLevels.add((short) 0);
            bandLevels.add((short) 100);
            bandLevels.add((short) 900);
            // The eq_custom preset starts with the same five levels and strengths as eq_Normal, so
            // the two sound alike at first.
            currentPreset = new EqualizerPreset("" + context.getString(R.string.eq_custom), bandLevels, (short) 108, (short) 72);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            bandLevels.add((short) 300);
            bandLevels.add((short) -200);
            bandLevels.add((short) 0);
            bandLevels.add((short) 100);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Normal), bandLevels, (short) 108, (short) 72);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) -800);
            bandLevels.add((short) -100);
            bandLevels.add((short) 200);
            bandLevels.add((short) 400);
            bandLevels.add((short) 100);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Classical), bandLevels, (short) 90, (short) 75);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) -200);
            bandLevels.add((short) 0);
            bandLevels.add((short) 200);
            bandLevels.add((short) 400);
            bandLevels.add((short) 1100);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Dance), bandLevels, (short) 100, (short) 72);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 600);
            bandLevels.add((short) 100);
            bandLevels.add((short) -100);
            bandLevels.add((short) 200);
            bandLevels.add((short) 1200);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_HeavyMetal), bandLevels, (short) 188, (short) 100);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) -700);
            bandLevels.add((short) 400);
            bandLevels.add((short) 1000);
            bandLevels.add((short) 800);
            bandLevels.add((short) 200);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Voice), bandLevels, (short) 88, (short) 180);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 900);
            bandLevels.add((short) 600);
            bandLevels.add((short) 1100);
            bandLevels.add((short) 1500);
            bandLevels.add((short) 1000);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Theater), bandLevels, (short) 70, (short) 888);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 1000);
            bandLevels.add((short) 100);
            bandLevels.add((short) 100);
            bandLevels.add((short) 300);
            bandLevels.add((short) 1100);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Rock), bandLevels, (short) 228, (short) 228);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 600);
            bandLevels.add((short) -200);
            bandLevels.add((short) -100);
            bandLevels.add((short) 800);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Electronic), bandLevels, (short) 200, (short) 100);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 200);
            bandLevels.add((short) 100);
            bandLevels.add((short) 700);
            bandLevels.add((short) 400);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Pop), bandLevels, (short) 268, (short) 128);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 400);
            bandLevels.add((short) 100);
            bandLevels.add((short) 600);
            bandLevels.add((short) 300);
            bandLevels.add((short) 800);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_HipHop), bandLevels, (short) 160, (short) 160);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            currentPreset = null;
            bandLevels.add((short) 500);
            bandLevels.add((short) -200);
            bandLevels.add((short) 900);
            bandLevels.add((short) 200);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Jazz), bandLevels, (short) 120, (short) 80);
            presets.add(currentPreset);
            bandLevels = null;

            bandLevels = new ArrayList<Short>();
            bandLevels.add((short) 700);
            bandLevels.add((short) 300);
            bandLevels.add((short) 200);
            bandLevels.add((short) -200);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(context.getString(R.string.eq_Bass), bandLevels, (short) 500, (short) 200);
            presets.add(currentPreset);

        } else {
            // Parse the stored preset list from JSON
            presets = JSON.parseArray(savedPresets, EqualizerPreset.class);
        }

        try {
            // A true value under eqoff, which is also the default when the key is unset, turns the
            // effects on. False skips all effect creation and leaves the three effect fields null.
            boolean eqEnabled = prefs.getBoolean("eqoff", true);

            if (eqEnabled) {
                // Priority 0 and the player's session id bind the effect to this player's output.
                // Creation can throw on devices that refuse the effect, and that throw lands in
                // the catch below.
                equalizer = new Equalizer(0, player.getAudioSessionId());
                equalizer.setEnabled(true);
                // An index outside the list throws here, after the equalizer is already enabled.
                // The catch then leaves the equalizer running with its device-default bands and
                // creates no virtualizer or bass boost.
                currentPreset = presets.get(presetIndex);
                // The loop follows the preset's own band count, sending preset band i to device
                // band i. For eq_Normal this sets band 0 to 300 and band 4 to 900. A device with
                // fewer bands makes setBandLevel throw, which skips the remaining setup through
                // the catch.
                for (short i = 0; i < currentPreset.bands.size(); i++) {
                    equalizer.setBandLevel(i, currentPreset.bands.get(i));
                }
                // Virtualizer and BassBoost are kept in fields like the equalizer, so they are not
                // released when collected. Both take strengths in the Android range 0 to 1000.
                Virtualizer vz = virtualizer = new Virtualizer(0, player.getAudioSessionId());
                vz.setEnabled(true);
                vz.setStrength(currentPreset.virtualizerStrength);
                BassBoost bb = bassBoost = new BassBoost(0, player.getAudioSessionId());
                bb.setEnabled(true);
                bb.setStrength(currentPreset.bassStrength);

            }
        } catch (Exception e) {
        }
    }

}
