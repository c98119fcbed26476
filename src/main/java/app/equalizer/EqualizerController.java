/*
 * Connects the audio effects to the equalizer screen. loadPreset copies the preset chosen under
 * "index" into preset, fills the line graph and the band rows, and builds bass boost and
 * virtualizer on the player's session, with seek arcs that write back into preset. applyLevels
 * then pushes preset into the effects. The constructor and rotateAds load and show interstitials
 * chosen by the "TreadingFull" preference. service, graphView and recyclerView must be assigned
 * before loadPreset, which dereferences them outside any catch.
 */
package app.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.view.LineGraphicView;
import brivador.musicplayer.blackmusicplayer.R;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class EqualizerController {

	/**
	 * Interstitial loader: the constructor loads whichever networks "TreadingFull" names, and
	 * rotateAds later shows one of them.
	 */
	public AdManager Ads;
	public Equalizer equalizer;
	public BassBoost bassBoost;
	public Virtualizer virtualizer;
	public MediaPlayer player;
	/**
	 * Band level bounds used to build each BandLevel: the seek bar's maximum is maxLevel minus
	 * minLevel, and its progress is offset by minLevel.
	 */
	public short minLevel;
	public short maxLevel;
	/**
	 * Working copy built by loadPreset; the seek arcs and applyLevels read and write this object,
	 * not the stored entry in service.playbackHelper.presets.
	 */
	public EqualizerPreset preset;
	public List<Short> bands;
	public SeekArc bassSeekArc;
	public TextView bassValueText;
	public SeekArc virtualizerSeekArc;
	public TextView virtualizerValueText;
	public RecyclerView recyclerView;
	public BandAdapter adapter;
	public EqualizerPanel panel;
	public int index;
	public BlackPlayerService service;
	public Activity activity;
	public SharedPreferences prefs;
	/**
	 * Last row built by loadPreset or bound by BandAdapter; it is overwritten on each use.
	 */
	public BandLevel band;
	public LineGraphicView graphView;
	public SharedPreferences defaultPrefs;
	public SharedPreferences.Editor editor;

	/**
	 * Last strength sent from the bass seek arc, already scaled to 0–999.
	 */
	public Short bassStrength = (short) 0;
	public List<BandLevel> bandList = new ArrayList<BandLevel>();
	public Short virtualizerStrength = (short) 0;
	/**
	 * After loadPreset this is the same list object as graphView.values, so clearing or filling it
	 * changes what the graph draws.
	 */
	public ArrayList<Double> pointsList = new ArrayList<Double>();

	/**
	 * Loads interstitials that match "TreadingFull": "both" loads two networks and "triple" loads
	 * three. The default "blank" or any unknown value loads none.
	 */
	public EqualizerController(Activity activity, SharedPreferences prefs) {
		this.activity = activity;
		this.prefs = prefs;

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = defaultPrefs.edit();
        Ads = new AdManager(activity);
        
        if(defaultPrefs.getString("TreadingFull", "blank").equals("admob")){
        	Ads.loadAdmobInterstitial(this.activity, this.activity);
        }
        if(defaultPrefs.getString("TreadingFull", "blank").equals("fb")){
        	Ads.loadFacebookInterstitial(this.activity, this.activity);
        }
        if(defaultPrefs.getString("TreadingFull", "blank").equals("adx")){
        	Ads.loadAdxInterstitial(this.activity, this.activity);
        }
        if(defaultPrefs.getString("TreadingFull", "blank").equals("both")){
        	Ads.loadAdmobInterstitial(this.activity, this.activity);
        	Ads.loadAdxInterstitial(this.activity, this.activity);
        }
        if(defaultPrefs.getString("TreadingFull", "blank").equals("triple")){
        	Ads.loadAdxInterstitial(this.activity, this.activity);
        	Ads.loadAdmobInterstitial(this.activity, this.activity);
        	Ads.loadFacebookInterstitial(this.activity, this.activity);
        }
	}

	public void loadPreset() {
		// Selected preset position, 1 when nothing is stored yet; get throws if it is past the end
		// of the list.
		index = prefs.getInt("index", 1);

		EqualizerPreset presetx = service.playbackHelper.presets.get(index);
		List<Short> bandsx = presetx.bands;

		bands = null;
		bands = new ArrayList<Short>();

		Short bassStrengthx = new Short(presetx.bassStrength);
		Short virtualizerStrengthx = new Short(presetx.virtualizerStrength);

		for (int j = 0; j < bandsx.size(); j++) {
			bands.add(new Short((bandsx.get(j))));
		}

		// The copy always carries the custom label, while the stored entry keeps its own name.
		// Band values are fresh Shorts in a fresh list, so edits through preset leave the stored
		// preset untouched.
		preset = new EqualizerPreset(
				activity.getString(R.string.eq_custom), bands, (short) bassStrengthx,
				(short) virtualizerStrengthx);

		pointsList.clear();
		Double widthx;

		// Band levels are shifted by 1500 and scaled down for the graph
		for (int i = 0; i < preset.bands.size(); i++) {
			// Double division keeps the fraction: a level of -300 becomes 1200 / 100 = 12.0, 0
			// becomes 15.0, and 250 becomes 17.5.
			widthx = Double.valueOf(preset.bands.get(i) + 1500) / 100;
			pointsList.add(widthx);
		}
			graphView.marginX = 30;
			// The points array is sized to match the values list before the redraw.
			graphView.points = new Point[pointsList.size()];
			graphView.values = pointsList;
			graphView.marginY = 30;
		
		graphView.invalidate();

		bandList.clear();
		// The fresh adapter reads bandList through getItemCount, so the rows added below are the
		// ones it shows.
		adapter = new BandAdapter();
		recyclerView.setAdapter(adapter);

		// Always builds five rows, so preset.bands must hold at least five levels or get throws
		// outside any catch.
		for (short j = 0; j < 5; j++) {
			// getCenterFreq returns milliHertz, so 60000 becomes "60Hz"; without an equalizer
			// every label reads "0Hz".
			int num = (equalizer == null) ? 0 : equalizer.getCenterFreq(j) / 1000;

			// The maxLevel slot gets the span, for example 1500 - (-1500) = 3000, which
			// BandAdapter uses as the seek bar maximum.
			band = new BandLevel(num + "Hz", j, (short)(maxLevel - minLevel), preset.bands.get(j), minLevel);
			bandList.add(band);
		}

		try {
			// Priority 0 on the player's session. If this or any later step throws, the arc keeps
			// its old progress and gets no listener.
			bassBoost = new BassBoost(0, player.getAudioSessionId());
			// Stored strength is ten times the percentage, so 450 shows as 45%.
			bassSeekArc.setProgress(preset.bassStrength / 10);
			bassValueText.setText(bassSeekArc.getProgress() + "%");
			try {
				// The effect starts only when "eqoff" is true, which is also the default when
				// unset; otherwise the arc still shows the value.
				if (prefs.getBoolean("eqoff", true)) {
					bassBoost.setEnabled(true);
					bassBoost.setStrength(preset.bassStrength);
				}
			} catch (Exception e) {
			}

			bassSeekArc.setOnSeekArcChangeListener(new BassBoostSeekListener());
		} catch (Exception e) {
		}

		try {
			// Same steps as for bass boost, applied to the virtualizer arc.
			virtualizer = new Virtualizer(0, player.getAudioSessionId());
			virtualizerSeekArc.setProgress(preset.virtualizerStrength / 10);
			virtualizerValueText.setText(virtualizerSeekArc.getProgress() + "%");

			try {
				if (prefs.getBoolean("eqoff", true)) {
					virtualizer.setEnabled(true);
					virtualizer.setStrength(preset.virtualizerStrength);
				}
			} catch (Exception e) {
			}

			virtualizerSeekArc.setOnSeekArcChangeListener(new VirtualizerSeekListener());
		} catch (Exception e) {
		}
	}

	/**
	 * Turns on every effect that exists, sets both strengths from preset, then sets each band
	 * level by position. The first exception silently ends the remaining steps.
	 */
	public void applyLevels() {
		// While switched off nothing is applied; the switch applies the levels when turned on.
		if (!prefs.getBoolean("eqoff", true))
			return;

		try {
			if (equalizer != null && !equalizer.getEnabled()) {
				equalizer.setEnabled(true);
			}

			if (virtualizer != null) {
				virtualizer.setEnabled(true);
				virtualizer.setStrength(preset.virtualizerStrength);
			}

			if (bassBoost != null) {
				bassBoost.setEnabled(true);
				bassBoost.setStrength(preset.bassStrength);
			}

			for (int i = 0; i < preset.bands.size(); i++) {
				equalizer.setBandLevel((short) i, preset.bands.get(i));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Keeps the bass label, the live effect and the working preset in step while the arc moves.
	 */
	public class BassBoostSeekListener implements SeekArc.OnSeekArcChangeListener {

		@Override
		public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
			bassValueText.setText(progress + "%");

			// Strength is progress scaled by 10, kept below 1000
			int strength = progress * 10;
			// Progress 45 gives 450; 100 would give 1000, which is stored as 999.
			if (strength >= 1000)
				strength = 999;

			try {
				bassStrength = (short) strength;
				// If the effect call throws, preset keeps its old strength while the field already
				// holds the new one, so a later applyLevels restores the old value.
				bassBoost.setStrength(bassStrength);
				preset.bassStrength = bassStrength;
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekArc arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekArc arg0) {
		}
	}

	/**
	 * Same scaling and order as BassBoostSeekListener, for the virtualizer.
	 */
	public class VirtualizerSeekListener implements SeekArc.OnSeekArcChangeListener {

		@Override
		public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
			virtualizerValueText.setText(progress + "%");

			// Strength is progress scaled by 10, kept below 1000
			int strength = progress * 10;
			if (strength >= 1000)
				strength = 999;

			try {
				virtualizerStrength = (short) strength;
				virtualizer.setStrength(virtualizerStrength);
				preset.virtualizerStrength = virtualizerStrength;
			} catch (Exception e) {
			}
		}

		@Override
		public void onStartTrackingTouch(SeekArc arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekArc arg0) {
		}
	}

	/**
	 * Used as the cancel button of the add-preset dialog, so cancelling calls rotateAds.
	 */
	public class ShowAdListener implements DialogInterface.OnClickListener {
		
		public void onClick(DialogInterface dialog, int whichButton) {
        	rotateAds(EqualizerController.this);
        }
    }

	// Shows an interstitial from the configured network; "both" and "triple" rotate between networks
	public static void rotateAds(EqualizerController controller) {
		if (controller.defaultPrefs.getString("TreadingFull", "blank").equals("admob")) {
			controller.Ads.showAdmobInterstitial();
		} else if (controller.defaultPrefs.getString("TreadingFull", "blank").equals("fb")) {
			controller.Ads.showFacebookInterstitial();
		} else if (controller.defaultPrefs.getString("TreadingFull", "blank").equals("adx")) {
			controller.Ads.showAdxInterstitial();
		} else {
			if (controller.defaultPrefs.getString("TreadingFull", "blank").equals("both")) {
				// With "both", TreadingFullAds alternates: true (the default) shows the "admob"
				// interstitial and stores false, while false shows "adx" and stores true.
				boolean nextAdmob = true;
				if (controller.defaultPrefs.getBoolean("TreadingFullAds", true)) {
					controller.Ads.showAdmobInterstitial();
					nextAdmob = false;
				} else {
					controller.Ads.showAdxInterstitial();
				}
				controller.editor.putBoolean("TreadingFullAds", nextAdmob);
			} else {
				// Any other value, including the "blank" default, returns without showing or
				// writing anything.
				if (!controller.defaultPrefs.getString("TreadingFull", "blank").equals("triple")) {
					return;
				}
				// With "triple", TreadingFullAdsdata cycles "admob", "adx", "fb" and back. An
				// unrecognized stored value shows nothing, and the editor is still committed.
				if (controller.defaultPrefs.getString("TreadingFullAdsdata", "admob").equals("admob")) {
					controller.Ads.showAdmobInterstitial();
					controller.editor.putString("TreadingFullAdsdata", "adx");
				} else if (controller.defaultPrefs.getString("TreadingFullAdsdata", "admob").equals("adx")) {
					controller.Ads.showAdxInterstitial();
					controller.editor.putString("TreadingFullAdsdata", "fb");
				} else if (controller.defaultPrefs.getString("TreadingFullAdsdata", "admob").equals("fb")) {
					controller.Ads.showFacebookInterstitial();
					controller.editor.putString("TreadingFullAdsdata", "admob");
				}
			}
			// Saves the rotation state so the next call continues the cycle.
			controller.editor.commit();
			controller.editor.apply();
		}
	}
	

	/**
	 * Binds one vertical seek bar per entry of bandList.
	 */
	public class BandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public EqualizerController controller = EqualizerController.this;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new BandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equalizer_perpro_item, parent, false));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Seek bar progress is the level offset by minLevel, so level 300 with minLevel -1500
			// gives 1800. The label divides by 100 in integers, so 350 reads "3DB" and -350 reads
			// "-3DB". Each bind attaches a new BandSeekListener for that position.
			band = bandList.get(position);

			((BandViewHolder) holder).bandSeekBar.setMax(band.maxLevel);
			((BandViewHolder) holder).bandSeekBar.setProgress(band.level - band.minLevel);

			((BandViewHolder) holder).hzText.setText(band.name);
			((BandViewHolder) holder).curPosText.setText(band.level / 100 + "DB");
			((BandViewHolder) holder).bandSeekBar.setOnSeekBarChangeListener(new BandSeekListener(this, (BandViewHolder) holder, position));
		}

		public class BandViewHolder extends RecyclerView.ViewHolder {
			public TextView hzText;
			public TextView curPosText;
			public VerticalSeekBar bandSeekBar;

			public BandViewHolder(View itemView) {
				super(itemView);

				hzText = (TextView) itemView.findViewById(R.id.equalizer_hz);
				curPosText = (TextView) itemView.findViewById(R.id.equalizer_curpos);
				bandSeekBar = (VerticalSeekBar) itemView.findViewById(R.id.equalizer_mySeekBar);
			}
		}

		@Override
		public int getItemCount() {
			return bandList.size();
		}
	}
}
