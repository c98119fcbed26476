/*
 * Renames the preset at a fixed position from the dialog's text and updates the title if that
 * preset is selected. It then saves the whole list through PresetCodec under "equalizerlist" and
 * refreshes the picker.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brivador.musicplayer.blackmusicplayer.R;

import util.data.json.PresetCodec;

public class SaveNameListener implements android.content.DialogInterface.OnClickListener {

	public final View input;
	public final int position;
	public final EqualizerPanel owner;

	public SaveNameListener(EqualizerPanel equalizerPanel, View input, int position) {
		super();
		this.owner = equalizerPanel;
		this.input = input;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Blank or whitespace-only text shows a toast and keeps the old name. Text that passes is
		// stored untrimmed, so " Rock " keeps its spaces.
		if(((EditText)input).getText().toString().trim().equals("")){
			Toast.makeText(owner.activity, owner.activity.getString(R.string.eq_empty), Toast.LENGTH_SHORT).show(); return;
		}
		owner.service.playbackHelper.presets.get(position).name = ((EditText) input).getText().toString();
		if (position == owner.selectedIndex)
			owner.titleText.setText(owner.service.playbackHelper.presets.get(position).name);

		// The whole list is serialized again so the stored copy matches the new name.
		owner.service.prefsEditor.putString("equalizerlist", PresetCodec.serialize(owner.service.playbackHelper.presets));
		owner.service.prefsEditor.commit();
		owner.adapter.notifyDataSetChanged();
	}

}
