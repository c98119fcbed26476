package app.equalizer;

import android.content.DialogInterface;

import util.data.json.PresetCodec;

public class DeletePresetListener implements android.content.DialogInterface.OnClickListener {

	public final int position;
	public final EqualizerPanel owner;

	public DeletePresetListener(EqualizerPanel equalizerPanel, int position) {
		super();
		this.owner = equalizerPanel;
		this.position = position;
	}

	/**
	 * Removes the preset, then serializes the whole list under "equalizerlist" and commits it.
	 */
	public void onClick(DialogInterface dialog, int which) {
		owner.service.playbackHelper.presets.remove(position);
		owner.service.prefsEditor.putString("equalizerlist", PresetCodec.serialize(owner.service.playbackHelper.presets));
		owner.service.prefsEditor.commit();

		// If the selected preset was deleted, the selection falls back to preset 1, as a tap on
		// its row would.
		if (position == owner.selectedIndex) {
			owner.selectedIndex = owner.savedIndex = 1;
			owner.service.prefsEditor.putInt("index", 1);
			owner.service.prefsEditor.commit();
			
			owner.titleText.setText(owner.service.playbackHelper.presets.get(1).name);
			owner.controller.loadPreset();
			owner.controller.applyLevels();
		} else if (position < owner.selectedIndex) {
			// The selected preset moved up one row with the removal.
			owner.selectedIndex = --owner.savedIndex;
			owner.service.prefsEditor.putInt("index", owner.selectedIndex);
			owner.service.prefsEditor.commit();
		}

		owner.adapter.notifyDataSetChanged();
	}

}
