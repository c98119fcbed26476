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

		// If the selected preset was deleted, the stored index falls back to 1 while the title
		// shows preset 0's name.
		if (position == owner.selectedIndex) {
			owner.service.prefsEditor.putInt("index", 1);
			owner.service.prefsEditor.commit();
			
			owner.titleText.setText(owner.service.playbackHelper.presets.get(0).name);
		} else if (position < owner.selectedIndex) {
			// The selected preset moved up one row with the removal.
			owner.selectedIndex = --owner.savedIndex;
			owner.service.prefsEditor.putInt("index", owner.selectedIndex);
			owner.service.prefsEditor.commit();
		}

		owner.adapter.notifyDataSetChanged();
	}

}
