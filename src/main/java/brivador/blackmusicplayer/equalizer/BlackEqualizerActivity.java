/*
 * Runs the equalizer screen. On creation it resets the resource configuration, builds the preset
 * panel and the equalizer controller from the package's private preferences, binds to
 * BlackPlayerService, and wires a music-stream volume slider that follows system volume
 * broadcasts. The two panels get their views, service and Equalizer only when
 * PlayerServiceConnection receives the binder, and they then load the stored preset. The "eqoff"
 * preference sets the switch, the background overlay and whether effects are enabled. The
 * "SpecialFull" preference picks which interstitial ads are preloaded in onCreate and then shown
 * by rotateAds on switch clicks and, when "mainBackFull" is set, on back presses.
 */
package brivador.blackmusicplayer.equalizer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;
import app.equalizer.EqualizerController;
import app.equalizer.EqualizerPanel;
import app.config.ActivityListenerHub;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.view.LineGraphicView;
import brivador.musicplayer.blackmusicplayer.R;

import com.triggertrap.seekarc.SeekArc;

public class BlackEqualizerActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public ImageView eqBackground;
    public SharedPreferences.Editor editor;
    public SwitchCompat eqSwitch;
    /**
     * Mirrors the "eqoff" preference, which holds true while the switch is on; it defaults to true
     * when the key is absent.
     */
    public boolean eqOn;
    public AudioManager audioManager;
    public SeekBar volumeSeekBar;
    public TextView volumeText;
    /**
     * Both are music-stream volumes in device steps, not percent. maxVolume is the divisor for the
     * percent label.
     */
    public int currentVolume, maxVolume;
    public VolumeReceiver volumeReceiver;
    public BlackPlayerService playerService;
    /**
     * Holds an EqualizerController, while presetPanel holds an EqualizerPanel; onServiceConnected
     * links each to the other.
     */
    public EqualizerController equalizerPanel;
    public EqualizerPanel presetPanel;
    /**
     * Created at field initialisation so that the same instance is passed to bindService in
     * onCreate and to unbindService in onDestroy.
     */
    public ServiceConnection serviceConnection = new PlayerServiceConnection();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = super.getResources();
        // we're always going to use the default values, so clear the previous configuration
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        // Replaces this Resources object's configuration with defaults before setContentView, so
        // the layout is inflated under default settings.
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        setContentView(R.layout.activity_equalizer);
        getSupportActionBar().hide();
        ActivityListenerHub.getInstance().activities.add(this);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefs.getInt("index", 0);
        // Both panels share the same prefs. Their views, service and controller links stay unset
        // until onServiceConnected runs.
        presetPanel = new EqualizerPanel(this, prefs);
        equalizerPanel = new EqualizerController(this, prefs);
        Intent intent = new Intent(this, BlackPlayerService.class);
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later through
        // PlayerServiceConnection, not during onCreate.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        eqOn = prefs.getBoolean("eqoff", true);
        editor = prefs.edit();
        eqBackground = (ImageView) findViewById(R.id.eq_bg);
        eqSwitch = (SwitchCompat) findViewById(R.id.eq_title_switch);
        eqOn = prefs.getBoolean("eqoff", true);

        eqSwitch.setChecked(eqOn);

        // The background image is shown only while the switch is off, and is hidden while effects
        // are on.
        if (eqSwitch.isChecked()) {
            eqBackground.setVisibility(View.GONE);
        } else {
            eqBackground.setVisibility(View.VISIBLE);
        }

        eqSwitch.setOnClickListener(new EqSwitchClickListener());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar = (SeekBar) findViewById(R.id.eq_volume);
        volumeText = (TextView) findViewById(R.id.eq_volume_tv);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The slider range equals the stream's step count, so each progress value maps directly to
        // one volume step.
        volumeSeekBar.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        // Integer division truncates the percent: with maxVolume 15 and currentVolume 7, 700 / 15
        // gives "46 %".
        volumeText.setText(currentVolume * 100 / maxVolume + " %");
        volumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter holds only this action. The receiver re-reads the music stream's volume on
        // every broadcast it gets.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(volumeReceiver, filter);
        // The listener is attached after the initial setProgress, so the starting value does not
        // call setStreamVolume.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        // Ad settings come from the default shared preferences, a separate store from prefs.
        adPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        adPrefsEditor = adPrefs.edit();
        adManager = new AdManager(getApplicationContext());
        // A "SpecialFull" value of "admob", "fb" or "adx" preloads one network, "both" preloads
        // AdMob and Adx, and "triple" preloads all three. Any other value, including the default
        // "blank", preloads nothing.
        if (adPrefs.getString("SpecialFull", "blank").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (adPrefs.getString("SpecialFull", "blank").equals("fb")) {
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        } else if (adPrefs.getString("SpecialFull", "blank").equals("adx")) {

            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (adPrefs.getString("SpecialFull", "blank").equals("both")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (adPrefs.getString("SpecialFull", "blank").equals("triple")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        }
    }

    /**
     * A single-network setting shows that network each time. "both" and "triple" rotate networks
     * using state stored in adPrefs. Other values return without showing or writing anything.
     */
    public final void rotateAds() {
        if (adPrefs.getString("SpecialFull", "blank").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (adPrefs.getString("SpecialFull", "blank").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (adPrefs.getString("SpecialFull", "blank").equals("adx")) {
            adManager.showAdxInterstitial();
        } else {
            if (adPrefs.getString("SpecialFull", "blank").equals("both")) {
                // Alternates between two networks. When "SpecialFullAds" is unset it is read as
                // true, so AdMob goes first, then Adx, then AdMob again.
                if (adPrefs.getBoolean("SpecialFullAds", true)) {
                    adManager.showAdmobInterstitial();
                    adPrefsEditor.putBoolean("SpecialFullAds", false);
                } else {
                    adManager.showAdxInterstitial();
                    adPrefsEditor.putBoolean("SpecialFullAds", true);
                }
            } else if (adPrefs.getString("SpecialFull", "blank").equals("triple")) {
                // Cycles through three networks. With the key unset, AdMob is shown and "adx" is
                // stored, the next call shows Adx and stores "fb", and the one after shows
                // Facebook and stores "admob". Any other stored value shows nothing.
                if (adPrefs.getString("SpecialFullAdsdata", "admob").equals("admob")) {
                    adManager.showAdmobInterstitial();
                    adPrefsEditor.putString("SpecialFullAdsdata", "adx");
                } else if (adPrefs.getString("SpecialFullAdsdata", "admob").equals("adx")) {
                    adManager.showAdxInterstitial();
                    adPrefsEditor.putString("SpecialFullAdsdata", "fb");
                } else if (adPrefs.getString("SpecialFullAdsdata", "admob").equals("fb")) {
                    adManager.showFacebookInterstitial();
                    adPrefsEditor.putString("SpecialFullAdsdata", "admob");
                }
            } else {
                return;
            }
            // Persists which network comes next; the single-network branches never reach this
            // point.
            adPrefsEditor.commit();
            adPrefsEditor.apply();
        }

    }


    @Override
    public void onBackPressed() {
        // Back first closes the preset list if it is open, and only otherwise leaves the screen.
        if (presetPanel.panel.getVisibility() == View.VISIBLE) {
            presetPanel.panel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
        // This check runs after either branch, so an ad can follow both closing the list and
        // leaving the screen.
        if (adPrefs.getBoolean("mainBackFull", false)) {
            rotateAds();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered and the service bound in onCreate.
        unregisterReceiver(volumeReceiver);
        unbindService(serviceConnection);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public class PlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only for the in-process LocalBinder returned by BlackPlayerService.
            BlackPlayerService.LocalBinder binder = (BlackPlayerService.LocalBinder) iBinder;
            playerService = binder.getService();

            if (presetPanel != null) {
                presetPanel.service = playerService;
                presetPanel.controller = equalizerPanel;
                // The views are looked up through the panel's own activity reference and hooked up
                // here, once the service is bound.
                presetPanel.panel = (RelativeLayout) presetPanel.activity.findViewById(R.id.eq_title_list);
                presetPanel.addButton = (ImageView) presetPanel.activity.findViewById(R.id.eq_title_save);
                presetPanel.icon = (ImageView) presetPanel.activity.findViewById(R.id.eq_title_back);
                presetPanel.titleText = (TextView) presetPanel.activity.findViewById(R.id.eq_title_equalizer_list_name);
                presetPanel.recyclerView = (RecyclerView) presetPanel.activity.findViewById(R.id.eq_title_equalizer_list);
                presetPanel.layoutManager = new LinearLayoutManager(presetPanel.activity, LinearLayoutManager.VERTICAL, false);
                presetPanel.recyclerView.setLayoutManager(presetPanel.layoutManager);
                // selectedIndex and savedIndex both start at the stored "index", whose default
                // here is 1.
                presetPanel.selectedIndex = presetPanel.savedIndex = presetPanel.prefs.getInt("index", 1);
                // The adapter and listeners are inner-class instances of presetPanel, so they act
                // on that panel's state.
                presetPanel.adapter = presetPanel.new PresetAdapter();
                presetPanel.recyclerView.setAdapter(presetPanel.adapter);
                presetPanel.addButton.setOnClickListener(presetPanel.new AddPresetListener());
                presetPanel.icon.setOnClickListener(presetPanel.new BackPressListener());
                presetPanel.titleText.setOnClickListener(presetPanel.new ShowPanelListener());
                presetPanel.panel.setOnClickListener(presetPanel.new HidePanelListener());
                // show the name of the saved preset when it is a valid position
                if (presetPanel.savedIndex < presetPanel.service.playbackHelper.presets.size()
                        && presetPanel.savedIndex >= 0) {
                    presetPanel.titleText.setText(
                            presetPanel.service.playbackHelper.presets.get(presetPanel.savedIndex).name);
                }
            }

            if (equalizerPanel != null) {
                equalizerPanel.service = playerService;
                // The controller keeps the service's mediaPlayer as it is when the connection is
                // made, and reads its audio session below.
                equalizerPanel.player = playerService.mediaPlayer;
                equalizerPanel.panel = presetPanel;
                equalizerPanel.graphView = (LineGraphicView) equalizerPanel.activity.findViewById(R.id.equalizer_eq_linegraphic);
                equalizerPanel.bassSeekArc = (SeekArc) equalizerPanel.activity.findViewById(R.id.equalizer_bass);
                equalizerPanel.bassSeekArc.setProgressColor(Color.parseColor("#0dd2d5"));
                equalizerPanel.virtualizerSeekArc = (SeekArc) equalizerPanel.activity.findViewById(R.id.equalizer_virtual);
                equalizerPanel.virtualizerSeekArc.setProgressColor(Color.parseColor("#0dd2d5"));
                equalizerPanel.bassValueText = (TextView) equalizerPanel.activity.findViewById(R.id.equalizer_bass_tv);
                equalizerPanel.virtualizerValueText = (TextView) equalizerPanel.activity.findViewById(R.id.equalizer_virtual_tv);
                equalizerPanel.recyclerView = (RecyclerView) equalizerPanel.activity.findViewById(R.id.equalizer_rc);
                LinearLayoutManager manager = new LinearLayoutManager(equalizerPanel.activity);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                equalizerPanel.recyclerView.setLayoutManager(manager);
                try {
                    // Priority 0 on the player's audio session. If creation throws, equalizer is
                    // not assigned here and minLevel and maxLevel are not set, but loadPreset
                    // still runs.
                    equalizerPanel.equalizer = new Equalizer(0, equalizerPanel.player.getAudioSessionId());
                    // Effects start enabled only when "eqoff" is true, which matches the switch's
                    // checked state.
                    if (equalizerPanel.prefs.getBoolean("eqoff", true)) {
                        equalizerPanel.equalizer.setEnabled(true);
                    }
                    // getBandLevelRange returns a pair of minimum and maximum band levels, in
                    // millibels.
                    equalizerPanel.minLevel = equalizerPanel.equalizer.getBandLevelRange()[0];
                    equalizerPanel.maxLevel = equalizerPanel.equalizer.getBandLevelRange()[1];
                } catch (Exception e) {
                    // the audio effect is not available for this session
                }
                equalizerPanel.loadPreset();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    //seekbar listener for phone volume control
    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Flag 0 means no system volume UI or sound is shown. This callback also fires for
            // programmatic progress changes, such as the receiver's setProgress.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            volumeSeekBar.setProgress(i);
            // Uses the same truncating percent formula as onCreate, so both labels agree.
            volumeText.setText(i * 100 / maxVolume + " %");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    //broadcast for phone volume listener
    public class VolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared to the same string the filter registered.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volumeSeekBar.setProgress(currentVolume);
                volumeText.setText(currentVolume * 100 / maxVolume + " %");
            }
        }
    }

    /**
     * Handles clicks on the equalizer switch. By the time onClick runs the switch has already
     * toggled, so isChecked gives the new state.
     */
    public class EqSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An ad is shown on every switch click, before the new state is saved.
            rotateAds();
            editor.putBoolean("eqoff", eqSwitch.isChecked());
            // commit writes synchronously, so "eqoff" is stored before the effects are changed
            // below.
            editor.commit();
            if (eqSwitch.isChecked()) {
                eqBackground.setVisibility(View.GONE);
                // Switching on asks the controller to re-apply its levels. Switching off disables
                // each effect separately, and the null checks cover effects that were never
                // created, for example when Equalizer creation failed.
                if (equalizerPanel != null)
                    equalizerPanel.applyLevels();
            } else {
                eqBackground.setVisibility(View.VISIBLE);
                if (equalizerPanel != null) {
                    if (equalizerPanel.equalizer != null)
                        equalizerPanel.equalizer.setEnabled(false);
                    if (equalizerPanel.virtualizer != null)
                        equalizerPanel.virtualizer.setEnabled(false);
                    if (equalizerPanel.bassBoost != null)
                        equalizerPanel.bassBoost.setEnabled(false);
                }
            }
        }
    }

    /**
     * These ad fields are set in onCreate and used by rotateAds and onBackPressed.
     */
    public AdManager adManager;
    public SharedPreferences adPrefs;
    public SharedPreferences.Editor adPrefsEditor;
}
