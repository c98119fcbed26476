/*
 * Saves the current equalizer settings as a new named preset when the name dialog is confirmed.
 * Blank names get a toast and nothing is saved. Otherwise the new preset is appended to the
 * service's preset list, the whole list is serialized to preferences along with its index as the
 * selection, and the panel is pointed at it.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brivador.musicplayer.blackmusicplayer.R;

import util.data.json.PresetCodec;

import java.util.ArrayList;

// Listener for adding a preset
public class PresetAddListener implements DialogInterface.OnClickListener {

    public final View inputView;
    public final EqualizerController owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before the name check, so it happens even when the name is rejected.
        EqualizerController.rotateAds(owner);
        // Trimming makes a name of only spaces count as empty, but the untrimmed text is what gets
        // stored below.
        if(((EditText)inputView).getText().toString().trim().equals(""))
        {
            Toast.makeText(owner.activity, owner.activity.getString(R.string.eq_empty), Toast.LENGTH_SHORT).show();
            return;
        }
          // The band list is copied, so later slider moves on the live preset don't alter the
          // saved one.
          owner.service.playbackHelper.presets.add(new EqualizerPreset(((EditText)inputView).getText().toString(), new ArrayList<Short>(owner.preset.bands), owner.preset.bassStrength.shortValue(), owner.preset.virtualizerStrength.shortValue()));
        // encode and save presets to the preferences
        String encoded = PresetCodec.serialize(owner.service.playbackHelper.presets);
        // The new preset sits at size - 1. For example, 5 presets grow to 6, and index 5 is
        // stored.
        owner.service.prefsEditor.putInt("index", owner.service.playbackHelper.presets.size() - 1);
        owner.service.prefsEditor.putString("equalizerlist", encoded);
        owner.service.prefsEditor.commit();
        // update view and set focus to new preset
        owner.panel.selectedIndex = owner.panel.prefs.getInt("index", 1);
        owner.panel.adapter.notifyDataSetChanged();
        owner.panel.titleText.setText(owner.panel.service.playbackHelper.presets.get(owner.panel.selectedIndex).name);
        owner.panel.savedIndex = owner.panel.selectedIndex;
    }

    /**
     * The input view must be an EditText, since onClick casts it to one.
     */
    public PresetAddListener(EqualizerController equalizerController, View inflate) {
        owner = equalizerController;
        inputView = inflate;
    }
}
