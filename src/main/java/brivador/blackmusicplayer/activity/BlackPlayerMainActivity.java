/*
 * Hosts the music library screen and links it to a background playback service, a mini player bar,
 * skin settings and a native ad slot. onCreate builds the controllers and starts the service,
 * onStart binds to it, and PlayerServiceConnection then hands the bound service to each controller
 * and restores or starts the current song. The service then calls back through onSongChanged and
 * onIndexChanged, which move the row highlight in whichever song adapter is showing the playing
 * list and update the mini player. Static flags set by other screens are checked in onRestart to
 * resync the lists.
 */
package brivador.blackmusicplayer.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.config.ActivityListenerHub;
import app.ads.AdManager;
import app.ads.SongQuery;
import app.model.MiniPlayerBar;
import app.model.SettingsController;
import app.model.SongListAdapter;
import app.model.SongMenu;
import app.model.TrackInfo;

import brivador.blackmusicplayer.settings.BlackSettingScanActivity;
import brivador.musicplayer.blackmusicplayer.R;

import com.facebook.ads.NativeBannerAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BlackPlayerMainActivity extends AppCompatActivity implements
        BlackPlayerService.SongListener, BlackPlayerService.IndexListener {

    /**
     * Static handle on the live activity; active gates onIndexChanged and is set in onCreate and
     * cleared in onDestroy.
     */
    public static BlackPlayerMainActivity instance = null;
    public static boolean active = false;

    public BlackPlayerSongsContorl songsControl;
    public MiniPlayerBar playControl;
    public SettingsController skinController;
    /**
     * Set true after the first successful bind and cleared only in onServiceDisconnected.
     * unbindService in onStop does not call that callback, so later rebinds skip the one-time
     * wiring and only run the refresh part.
     */
    public boolean connected = false;

    public Intent serviceIntent;
    /**
     * One connection object is reused, so the bindService in onStart and the unbindService in
     * onStop refer to the same binding.
     */
    public ServiceConnection serviceConnection = new PlayerServiceConnection();

    public BlackPlayerService service;
    public SharedPreferences settings;
    public SongQuery playerHelper;


    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;


    public static String[] themeNames = new String[]{"bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7",
            "bg8", "bg9", "bg10", "bg11", "bg12", "bg13", "bg14",
            "bg15", "bg16", "bg17", "bg18"};
    public static int[] themeDrawables = new int[]{R.drawable.setting_play_theme_bg0, R.drawable.setting_play_theme_bg1, R.drawable.setting_play_theme_bg2};


    public AdManager adLoader;

    /**
     * Ignored while the activity is inactive. It marks the old and new rows as changed so the
     * adapter rebinds them, then resets the mini player's disc animation and play button.
     */
    @Override
    public void onIndexChanged(int i) {
        if (active) {


            BlackPlayerSongsContorl songsController = this.songsControl;
            BlackPlayerService service = songsController.playerService;
            // List type 3 is shown by latestAdapter. Any other list is updated only when
            // songAdapter's type, key and extra all equal the service's, so a different list on
            // screen keeps its rows untouched.
            if (service.listType == 3) {

                songsController.latestAdapter.notifyItemChanged(songsController.currentIndex);
                SongListAdapter adapter = songsController.latestAdapter;
                adapter.notifyItemRangeChanged(i, 1);

                // The old index is stored after notifying, because the first notify must still
                // point at the previously highlighted row.
                songsController.currentIndex = i;
            } else if (BlackPlayerSongsContorl.songAdapter.sourceType == service.listType &&
                    BlackPlayerSongsContorl.songAdapter.sourceKey.equals(
                            songsController.playerService.listKey)
                    && BlackPlayerSongsContorl.songAdapter.sourceExtra.equals(
                    songsController.playerService.listKeyExtra)) {

                SongListAdapter adapter2 = BlackPlayerSongsContorl.songAdapter;
                adapter2.notifyItemChanged(songsController.currentIndex);
                adapter2.notifyItemRangeChanged(i, 1);

                songsController.currentIndex = i;
            }
            MiniPlayerBar playControl = this.playControl;
            playControl.cdLayout.clearAnimation();
            playControl.playButton.setBackgroundResource(R.drawable.play_btn_play);
        }
    }

    /**
     * Same row swap as onIndexChanged, but it reads the new position from the static
     * BlackPlayerService.currentIndex, does not check active, and also pushes the new track to the
     * mini player.
     */
    @Override
    public void onSongChanged(TrackInfo trackInfo) {
        BlackPlayerSongsContorl songsController = this.songsControl;
        BlackPlayerService service = songsController.playerService;
        if (service.listType == 3) {
            songsController.latestAdapter.notifyItemChanged(songsController.currentIndex);


            SongListAdapter adapter = songsController.latestAdapter;
            adapter.notifyItemChanged(BlackPlayerService.currentIndex);


            songsController.currentIndex = BlackPlayerService.currentIndex;
        } else if (BlackPlayerSongsContorl.songAdapter.sourceType == service.listType &&
                BlackPlayerSongsContorl.songAdapter.sourceKey.equals(
                        songsController.playerService.listKey)
                && BlackPlayerSongsContorl.songAdapter.sourceExtra.equals(
                songsController.playerService.listKeyExtra)) {

            SongListAdapter adapter2 = BlackPlayerSongsContorl.songAdapter;
            adapter2.notifyItemChanged(songsController.currentIndex);


            adapter2.notifyItemChanged(BlackPlayerService.currentIndex);


            songsController.currentIndex = BlackPlayerService.currentIndex;
        }


        playControl.updateTrack(trackInfo);
    }

    /**
     * Runs on every bind. The first connect wires the service into every controller and picks a
     * starting song, and each connect then refreshes favorites, the visible list and the skin
     * controller's callback.
     */
    public class PlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {


            BlackPlayerService service = ((BlackPlayerService.LocalBinder) iBinder).getService();

            BlackPlayerMainActivity activity = BlackPlayerMainActivity.this;
            activity.service = service;


            // The service reports song and index changes straight back to this activity through
            // these two listeners.
            service.songListener = BlackPlayerMainActivity.this;
            service.indexListener = BlackPlayerMainActivity.this;
            if (!BlackPlayerMainActivity.this.connected) {
                MiniPlayerBar playControl = BlackPlayerMainActivity.this.playControl;

                playControl.service = service;
                BlackPlayerSongsContorl songsController = BlackPlayerMainActivity.this.songsControl;
                songsController.songMenu.service = service;
                songsController.queue = playControl;
                songsController.playerService = service;
                // One counter serves both search loops, which is safe because only one branch
                // runs.
                int i = 0;
                // Opened from a file: play the song whose path matches the intent data
                if ("android.intent.action.VIEW".equals(songsController.activity.getIntent().getAction())) {
                    List<TrackInfo> arrayList = new ArrayList<>();
                    if (songsController.allList.size() > 0) {
                        arrayList = songsController.allList;
                    } else {
                        // When the full list is not loaded yet, it is queried with list type 0 and
                        // empty keys, the same values given to setPlaylist below.
                        arrayList = songsController.dataLoader.querySongs(0, "", "");
                    }
                    songsController.playerService.setPlaylist(arrayList, 0, "", "");
                    // The index is cleared to -1 before playOrResume so no earlier position
                    // carries over into the new playlist.
                    BlackPlayerService.currentIndex = -1;
                    // Defaults to 0, and the last path match wins. With three songs where only the
                    // second matches the intent path, the loop ends with matchIndex 1, so the
                    // second song plays; with no match the first song plays.
                    int matchIndex = 0;
                    while (i < arrayList.size()) {
                        if (arrayList.get(i).path.equals(songsController.activity.getIntent().getData().getPath())) {
                            matchIndex = i;
                        }
                        i = i + 1;
                    }
                    try {
                        songsController.playerService.playOrResume(matchIndex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (service.currentSong == null) {
                    // Restore the last played list and song
                    SharedPreferences prefs = service.prefs;
                    // These keys hold the list type, its two keys and the song id last used by the
                    // service, so the same list can be rebuilt from the data loader.
                    int listType = prefs.getInt("whatlist", 0);
                    String listKey = prefs.getString("whatlistvalue", "");
                    String listKeyExtra = prefs.getString("whatlistvalue1", "");
                    long savedId = prefs.getLong("curid", 0);
                    List<TrackInfo> savedSongs = songsController.dataLoader.querySongs(listType, listKey, listKeyExtra);
                    service.setPlaylist(savedSongs, listType, listKey, listKeyExtra);
                    // Defaults to the first song when no song's id equals the saved
                    // "curid"; the last match wins.
                    BlackPlayerService.currentIndex = 0;
                    while (i < savedSongs.size()) {
                        if (savedSongs.get(i).id == savedId) {
                            BlackPlayerService.currentIndex = i;
                        }
                        i = i + 1;
                    }
                }
                if (service.songs.size() != 0) {
                    // Bounds check so an index of -1, or one past a shrunken list, does not reach
                    // get().
                    if (BlackPlayerService.currentIndex >= 0 && BlackPlayerService.currentIndex < service.songs.size()) {
                        playControl.updateTrack(service.songs.get(BlackPlayerService.currentIndex));
                    }
                }
                // Both adapters get the service reference, which they hold from this point on.
                BlackPlayerSongsContorl.songAdapter.player = service;
                songsController.latestAdapter.player = service;
            }

            BlackPlayerMainActivity.this.songsControl.refreshFavorites();
            // An adapter showing source type 5 is pointed at the freshly refreshed favorites
            // before redrawing.
            if (BlackPlayerSongsContorl.songAdapter.sourceType == 5) {


                SongListAdapter adapter = BlackPlayerSongsContorl.songAdapter;


                adapter.songs = BlackPlayerMainActivity.this.songsControl.favoriteList;


                adapter.notifyDataSetChanged();
            } else if (BlackPlayerMainActivity.this.songsControl.playerService.listType != 3) {
                // Only a positive index is copied, so when the service is at 0 the controller
                // keeps its own currentIndex (for example 4 stays 4).
                if (BlackPlayerService.currentIndex > 0) {
                    BlackPlayerMainActivity.this.songsControl.currentIndex = BlackPlayerService.currentIndex;
                }

                BlackPlayerSongsContorl.songAdapter.notifyDataSetChanged();
            } else if (BlackPlayerMainActivity.this.songsControl.latestAdapter != null) {
                if (BlackPlayerService.currentIndex > 0) {
                    BlackPlayerMainActivity.this.songsControl.currentIndex = BlackPlayerService.currentIndex;
                }

                BlackPlayerMainActivity.this.songsControl.latestAdapter.notifyDataSetChanged();
            }
            BlackPlayerMainActivity activity2 = BlackPlayerMainActivity.this;

            TrackInfo trackInfo = activity2.service.currentSong;
            if (trackInfo != null) {
                activity2.playControl.updateTrack(trackInfo);
            }
            SettingsController settingsController = activity2.skinController;
            settingsController.playerService = activity2.service;
            // The settings controller registers itself on the service, so the service's callbacks
            // reach it.
            settingsController.playerService.callbackHolder = settingsController;
            activity2.connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            BlackPlayerMainActivity.this.connected = false;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        // A default Configuration replaces the resources' current one before the layout is
        // inflated, so resource lookups here use default settings rather than the device's.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());


        this.active = true;
        this.instance = this;
        setContentView(R.layout.player_activity_main);

        getSupportActionBar().hide();

        // Registers this activity in the shared hub's activity list.
        ActivityListenerHub.getInstance().activities.add(this);
        this.serviceIntent = new Intent(this, BlackPlayerService.class);
        // Starting the service as well as binding it keeps it running after onStop unbinds.
        startService(this.serviceIntent);
        this.settings = getSharedPreferences(getPackageName(), 0);
        this.playerHelper = new SongQuery(this);
        // Order matters: songsControl must exist before SettingsController, which takes its
        // tabsView, and playerHelper is shared by both.
        this.songsControl = new BlackPlayerSongsContorl(this, this.playerHelper, this);
        this.playControl = new MiniPlayerBar(this);
        this.skinController = new SettingsController(this, this.playerHelper, this.settings, this.songsControl.tabsView, this.songsControl);
        this.skinController.skinManager.applySkin();


        prefs = PreferenceManager
                .getDefaultSharedPreferences(BlackPlayerMainActivity.this);
        editor = prefs.edit();

        adLoader = new AdManager(getApplicationContext());

        RelativeLayout native_unified = findViewById(R.id.rl_ads);

        // "EditNative" picks the ad source. The default "blank", or any value not tested here,
        // falls through to the last branch and hides the ad container.
        if (prefs.getString("EditNative", "blank").equals("admob")) {
            adLoader.loadAdmobNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
        } else if (prefs.getString("EditNative", "blank").equals("fb")) {
            adLoader.loadFacebookNativeBanner(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, NativeBannerAdView.Type.HEIGHT_100, true);
        } else if (prefs.getString("EditNative", "blank").equals("adx")) {
            adLoader.loadAdxNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
        } else if (prefs.getString("EditNative", "blank").equals("both")) {
            // Alternate between AdMob and AdX on each launch
            if (prefs.getBoolean("EditNativeBanner", true)) {
                adLoader.loadAdmobNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
                editor.putBoolean("EditNativeBanner", false);

            } else {
                adLoader.loadAdxNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
                editor.putBoolean("EditNativeBanner", true);

            }

            editor.commit();
            editor.apply();

        } else if (prefs.getString("EditNative", "blank").equals("tripple")) {
            // Rotate AdMob -> AdX -> Facebook on each launch
            if (prefs.getString("EditNativeBannerdata", "admob").equals("admob")) {
                editor.putString("EditNativeBannerdata", "adx");
                adLoader.loadAdmobNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
            } else if (prefs.getString("EditNativeBannerdata", "admob").equals("adx")) {
                editor.putString("EditNativeBannerdata", "fb");
                adLoader.loadAdxNative(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, true);
            } else if (prefs.getString("EditNativeBannerdata", "admob").equals("fb")) {
                editor.putString("EditNativeBannerdata", "admob");
                adLoader.loadFacebookNativeBanner(getApplicationContext(), BlackPlayerMainActivity.this, native_unified, NativeBannerAdView.Type.HEIGHT_100, true);
            }

            editor.apply();
            editor.commit();
        } else {
            native_unified.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unbindService in onStop, so the activity stays bound only while visible; the
        // connection callback arrives later, not during this call.
        bindService(this.serviceIntent, this.serviceConnection, BIND_AUTO_CREATE);

    }

    @Override
    public void onResume() {
        super.onResume();


    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(this.serviceConnection);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // These static flags are set by other screens. Each one set triggers a resync and is
        // cleared so it fires only once.
        if (BlackSettingScanActivity.scanFinished) {
            this.songsControl.syncPlaylist();
            BlackSettingScanActivity.scanFinished = false;
        }
        if (BlackSettingScanActivity.settingsChanged) {
            this.songsControl.syncPlaylist();
            BlackSettingScanActivity.settingsChanged = false;
        }
        if (SongMenu.refreshNeeded) {
            this.songsControl.syncPlaylist();
            SongMenu.refreshNeeded = false;
            // A hidden main pager means a sub-list is showing; handleBack steps back until the
            // main pages show.
            while (this.songsControl.mainPager.getVisibility() == View.GONE) {
                this.songsControl.handleBack();
            }
            // After a refresh the highlight is cleared to -1 and the mini player shows the first
            // queued song without starting it.
            if (this.service.songs.size() > 0) {
                BlackPlayerService.currentIndex = -1;
                this.playControl.updateTrack((TrackInfo) this.service.songs.get(0));
            } else {
                BlackPlayerSongsContorl songsController = this.songsControl;
                // Falls back to the full list; with no songs left there is no track to show.
                songsController.playerService.setPlaylist(songsController.allList, 0, "", "");
                BlackPlayerService.currentIndex = -1;
                if (songsController.allList.size() > 0) {
                    songsController.queue.updateTrack((TrackInfo) songsController.playerService.songs.get(0));
                }
            }
        }
        // Reapplied on every restart so skin changes made on other screens take effect.
        this.skinController.skinManager.applySkin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BlackPlayerSongsContorl songsController = this.songsControl;
        if (songsController != null) {
            // The exit dialog is dismissed so its window is not left attached to a destroyed
            // activity.
            Dialog dialog = songsController.exitDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        this.active = false;
    }

    /**
     * Back is handled entirely by the songs controller, and super is not called, so the activity
     * does not finish here unless handleBack does that itself.
     */
    @Override
    public void onBackPressed() {
        this.songsControl.handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // While the skin picker is marked open, message 0 is posted to the skin controller's
        // handler after 300 ms so it can rebuild for the new configuration.
        if (this.settings.getBoolean("skinpicopen", false)) {
            this.skinController.handler.sendEmptyMessageDelayed(0, 300);
        }
    }


}
