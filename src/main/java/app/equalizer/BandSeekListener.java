package app.equalizer;

import android.widget.SeekBar;

import brivador.musicplayer.blackmusicplayer.R;

import util.data.json.PresetCodec;

/**
 * Listener for the seek bar slider control on a band
 */
public class BandSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int bandIndex;
    public final EqualizerController.BandAdapter.BandViewHolder bandSlot;

    public final EqualizerController.BandAdapter outer;
    public final BandLevel band;

    /**
     * Listener for operation on the band seek bar
     *
     * @param position position of band in UI
     */
    public BandSeekListener(EqualizerController.BandAdapter bandAdapter, EqualizerController.BandAdapter.BandViewHolder bandViewHolder, int position) {
        outer = bandAdapter;
        bandSlot = bandViewHolder;
        bandIndex = position;
        band = bandAdapter.controller.bandList.get(position);
    }

    /**
     * user manipulates band -- apply change
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            try {
                // The new level is the lowest level plus the progress, so progress 0 maps to
                // minLevel. A rejected level is ignored.
                outer.controller.equalizer.setBandLevel(band.index, (short) (band.minLevel + i));
            } catch (Exception e) {

            }
            // Shows the level actually applied, divided by 100 with integer division: -450 becomes
            // -4.
            bandSlot.curPosText.setText(outer.controller.equalizer.getBandLevel(band.index) / 100 + "DB");
            // update graph
            outer.controller.graphView.values.set(bandIndex, ((double) i) / 100.0);

            outer.controller.graphView.invalidate();
        }
    }
    /**
     * change in band level -- check if preset is custom and record change
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touching a band turns the current settings into the custom preset at slot 0. This
        // happens only if slot 0 is not already selected.
        outer.controller.index = outer.controller.prefs.getInt("index", 1);
        if (outer.controller.equalizer != null) {
            if (!outer.controller.equalizer.getEnabled())
                outer.controller.equalizer.setEnabled(true);
        }
        if (outer.controller.index != 0) {
            outer.controller.panel.titleText.setText(outer.controller.activity.getString(R.string.eq_custom));
            outer.controller.service.playbackHelper.presets.set(0, outer.controller.preset);
            outer.controller.service.prefsEditor.putInt("index", 0);
            outer.controller.service.prefsEditor.commit();
            outer.controller.panel.selectedIndex = outer.controller.panel.savedIndex = 0;
            outer.controller.panel.adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the band's level goes into the preset and the whole list is saved, keeping
        // slot 0 as the edited custom preset.
        outer.controller.preset.bands.set(bandIndex, outer.controller.equalizer.getBandLevel(band.index));
        outer.controller.service.playbackHelper.presets.set(0, outer.controller.preset);
        String encoded = PresetCodec.serialize(outer.controller.service.playbackHelper.presets);
        outer.controller.service.prefsEditor.putString("equalizerlist", encoded);
        outer.controller.service.prefsEditor.commit();
    }

}
