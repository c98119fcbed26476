/*
 * Runs the preset picker panel. PresetAdapter lists service.playbackHelper.presets with a radio
 * button on selectedIndex. A tap saves the new row under "index" and has the controller reload and
 * apply it, while a long press on a user preset opens PresetMenuListener. The small listener
 * classes show or hide the panel, forward back presses, open the add-preset dialog, or leave a
 * dialog to close itself. service, controller, titleText and panel must be set before these
 * listeners run.
 */
package app.equalizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.musicplayer.blackmusicplayer.R;

public class EqualizerPanel {

	public TextView titleText;
	public RecyclerView recyclerView;
	public ImageView addButton;
	/**
	 * Row shown checked; the tap handler and DeletePresetListener keep it equal to savedIndex
	 * after each change.
	 */
	public int selectedIndex;
	/**
	 * Row checked before the last tap, redrawn so its radio button clears.
	 */
	public int savedIndex;
	public RelativeLayout panel;
	public ImageView icon;
	public EqualizerController controller;
	public Activity activity;
	public SharedPreferences prefs;
	public BlackPlayerService service;
	public LinearLayoutManager layoutManager;   
	public PresetAdapter adapter;

	public EqualizerPanel(Activity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;
	}

	public class BackPressListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			activity.onBackPressed();
		}
	}
	
	public class ShowPanelListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			panel.setVisibility(View.VISIBLE);
		}
	}

	public class HidePanelListener implements android.view.View.OnClickListener {

		public void onClick(View view) {
			panel.setVisibility(View.GONE);
		}

	}

	/**
	 * Reads the service's preset list on every bind, so code that edits the list calls
	 * notifyDataSetChanged afterwards.
	 */
	public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new PresetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equalizer_title_list_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((PresetViewHolder) holder).nameText.setText(service.playbackHelper.presets.get(position).name);
			((PresetViewHolder) holder).radioButton.setChecked(position == selectedIndex);
		}

		@Override
		public int getItemCount() {
			return service.playbackHelper.presets.size();
		}

		public class PresetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
		View.OnLongClickListener {
			public TextView nameText;
			public AppCompatRadioButton radioButton;

			public PresetViewHolder(View itemView) {
				super(itemView);

				nameText = (TextView) itemView.findViewById(R.id.eq_title_list_item_name);
				radioButton = (AppCompatRadioButton) itemView.findViewById(R.id.eq_title_list_item_rb);

				itemView.setOnClickListener(this);
				itemView.setOnLongClickListener(this);
			}

			public void onClick(View view) {
				// Tapping the row that is already checked does nothing.
				if (getAdapterPosition() != selectedIndex) {
					selectedIndex = getAdapterPosition();
					titleText.setText(service.playbackHelper.presets.get(selectedIndex).name);

					// Redraws both the old and the new row, which needs savedIndex to still hold
					// the old row at this point.
					PresetAdapter.this.notifyItemChanged(savedIndex);
					PresetAdapter.this.notifyItemChanged(selectedIndex);

					savedIndex = selectedIndex;

					// Written before loadPreset, which looks up the preset through the "index"
					// preference.
					service.prefsEditor.putInt("index", savedIndex);
					service.prefsEditor.commit();
					controller.loadPreset();
					controller.applyLevels();
					
				}
			}

			public boolean onLongClick(View view) {
				// Only user-created presets (after the built-in ones) can be renamed or deleted
				if (getAdapterPosition() > 12) {
					// Position 13 is the first row that opens the menu.
					int pos = getAdapterPosition();
					final int position = pos;
					final AlertDialog.Builder builder = new 
							AlertDialog.Builder(activity);
						String title = activity.getString(R.string.eq_custom);
					builder.setTitle(title);
					String[] items = new String[]{ activity.getString(R.string.eq_rename), activity.getString(R.string.eq_delete)};
					PresetMenuListener menuListener = new PresetMenuListener(EqualizerPanel.this,position); builder.setItems(items, menuListener); builder.show();
					// consumed, so the tap's preset switch doesn't also run under the menu
					return true;
				}

				return false;
			}
		}
	}
	/**
	 * Asks for a name and hands it to PresetAddListener; cancelling goes through the controller's
	 * ShowAdListener, which calls rotateAds.
	 */
	public class AddPresetListener implements android.view.View.OnClickListener {

		/**
		 * Saving passes the EditText itself, not its current text, to PresetAddListener, which
		 * reads it when the button is pressed.
		 */
		public void onClick(View v) {
			EqualizerController controller = EqualizerPanel.this.controller;
				final AlertDialog.Builder builder = new 
					AlertDialog.Builder(controller.activity);
				EditText input = new EditText(controller.activity); input.setHint("Enter Name"); input.setHintTextColor(Color.BLACK); input.setTextColor(Color.BLACK);
				String title = controller.activity.getString(R.string.eq_name);
				builder.setTitle(title);
				builder.setView(input);
				builder.setPositiveButton(controller.activity.getString(R.string.eq_save), new PresetAddListener(controller,input));
				builder.setNegativeButton(controller.activity.getString(R.string.eq_cancel), controller.new ShowAdListener());builder.show();
		}

	}
	/**
	 * Does nothing, because an AlertDialog button closes its dialog once the listener returns.
	 */
	public class CancelDialogListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}

	}

	/**
	 * Same as CancelDialogListener; used for the cancel button of the delete confirmation.
	 */
	public class NoOpDialogListener implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
		}

	}
}
