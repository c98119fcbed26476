/*
 * Answers the rename/delete menu opened by a long press on a user preset, for the position fixed
 * at construction. Item 0 opens a name dialog whose save button goes to SaveNameListener. Item 1
 * opens a confirmation whose delete button goes to DeletePresetListener, and cancel in either
 * dialog does nothing.
 */
package app.equalizer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import brivador.musicplayer.blackmusicplayer.R;

public class PresetMenuListener implements DialogInterface.OnClickListener {

	public final int position;

	public PresetMenuListener(EqualizerPanel equalizerPanel, int position) {
		super();
		this.owner = equalizerPanel;
		this.position = position;
	}

	public void onClick(DialogInterface dialog, int which) {
		// which is the item index in the menu built by onLongClick: 0 renames, 1 deletes, and any
		// other value does nothing.
		if (which == 0) {
			EqualizerPanel panel = this.owner;
			int pos = position;
			final AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity);
			final EditText input = new EditText(panel.activity);
			input.setHint("Enter Name");
			input.setHintTextColor(Color.BLACK);
			input.setTextColor(Color.BLACK);
			String title = panel.activity.getString(R.string.eq_name);
			builder.setTitle(title);
			builder.setView(input);
			builder.setPositiveButton(panel.activity.getString(R.string.eq_save), new SaveNameListener(panel,input,pos));
			builder.setNegativeButton(panel.activity.getString(R.string.eq_cancel), panel.new CancelDialogListener());
			builder.show(); return;
		}
		else if (which == 1) {
			EqualizerPanel panel = this.owner;
			int pos = position;
			final AlertDialog.Builder builder = new 
					AlertDialog.Builder(panel.activity);
				String title = panel.activity.getString(R.string.eq_deletetips);
			builder.setTitle(title);
			builder.setPositiveButton(panel.activity.getString(R.string.eq_delete), new DeletePresetListener(panel,pos));
			builder.setNegativeButton(panel.activity.getString(R.string.eq_cancel), panel.new NoOpDialogListener()); builder.show();
		}
	}


	public final EqualizerPanel owner;
}
