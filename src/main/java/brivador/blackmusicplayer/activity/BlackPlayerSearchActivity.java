/*
 * Runs the song search screen: results show in a vertical RecyclerView, while SearchTextWatcher
 * and SearchClearListener work on the search box. The service is both started and bound, so it
 * keeps running after onStop unbinds it. When the bind connects, the activity registers as the
 * service's song and index listener and builds one SongMenu and SongListAdapter wired to the
 * service; the listener callbacks then refresh the list. onCreate also picks which banner ad
 * network to load from the "DeleteNatve" preference.
 */
package brivador.blackmusicplayer.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brivador.musicplayer.blackmusicplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import app.model.SearchClearListener;
import app.model.SearchTextWatcher;
import app.model.SongMenu;
import app.model.SongListAdapter;
import app.model.TrackInfo;
import app.ads.AdManager;
import app.ads.SongQuery;
import app.config.ActivityListenerHub;

import com.facebook.ads.AdSize;

import java.util.List;

public class BlackPlayerSearchActivity extends AppCompatActivity implements BlackPlayerService.SongListener,
        BlackPlayerService.IndexListener {

    public List<TrackInfo> songs;
    public SongListAdapter searchController;
    public RecyclerView resultList;
    public SongMenu songMenu;
    public BlackPlayerService service;
    public Intent serviceIntent;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Its onServiceConnected fills in service, songMenu and searchController; until then they are
     * null.
     */
    public ServiceConnection serviceConnection = new SearchServiceConnection();
    public SongQuery searchHelper;
    public AdManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        // Resets the resource configuration to defaults before inflation, the same as the
        // lock-screen activity.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        setContentView(R.layout.search);
        getSupportActionBar().hide();
        ActivityListenerHub.getInstance().activities.add(this);
        serviceIntent = new Intent(this, BlackPlayerService.class);
        startService(serviceIntent);
        resultList = (RecyclerView) findViewById(R.id.search_list);
        resultList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        searchHelper = new SongQuery(this);

        final EditText search = (EditText) findViewById(R.id.search_et);
        ImageView back = (ImageView) findViewById(R.id.search_bk);
        back.setOnClickListener(new SearchClearListener(this, search));
        search.addTextChangedListener(new SearchTextWatcher(this, search));

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());
        RelativeLayout bannerFrame = (RelativeLayout) findViewById(R.id.ad_container);

        // "DeleteNatve" picks a single network ("admob", "fb", "adx") or a rotation ("both",
        // "tripple"); the default "blank" or any other value hides the banner frame.
        if (prefs.getString("DeleteNatve", "blank").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), bannerFrame, false);
        } else if (prefs.getString("DeleteNatve", "blank").equals("fb")) {
            adManager.loadFacebookBanner(getApplicationContext(), bannerFrame, false, AdSize.BANNER_HEIGHT_90);
        } else if (prefs.getString("DeleteNatve", "blank").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), bannerFrame, false);
        } else if (prefs.getString("DeleteNatve", "blank").equals("both")) {

            // In "both" mode, "DeleteNatveBanner" records which branch was taken, so the next
            // creation takes the other.
            if (prefs.getBoolean("DeleteNatveBanner", false)) {

                prefsEditor.putBoolean("DeleteNatveBanner", false);
                adManager.loadAdxBanner(getApplicationContext(), bannerFrame, false);
            } else {

                prefsEditor.putBoolean("DeleteNatveBanner", true);
                adManager.loadAdmobBanner(getApplicationContext(), bannerFrame, false);
            }

            prefsEditor.apply();
            prefsEditor.commit();

        } else if (prefs.getString("DeleteNatve", "blank").equals("tripple")) {

            // "DeleteNatveBannerdata1" holds the network for this creation and is moved to the
            // next one, cycling admob→adx→fb→admob: a stored "adx" loads an Adx banner and stores
            // "fb". A value outside the three loads nothing.
            if (prefs.getString("DeleteNatveBannerdata1", "admob").equals("admob")) {

                prefsEditor.putString("DeleteNatveBannerdata1", "adx");
                adManager.loadAdmobBanner(getApplicationContext(), bannerFrame, false);

            } else if (prefs.getString("DeleteNatveBannerdata1", "admob").equals("adx")) {

                prefsEditor.putString("DeleteNatveBannerdata1", "fb");
                adManager.loadAdxBanner(getApplicationContext(), bannerFrame, false);

            } else if (prefs.getString("DeleteNatveBannerdata1", "admob").equals("fb")) {

                prefsEditor.putString("DeleteNatveBannerdata1", "admob");
                adManager.loadFacebookBanner(getApplicationContext(), bannerFrame, false, AdSize.BANNER_HEIGHT_90);
            }

            prefsEditor.apply();
            prefsEditor.commit();

        } else {
            bannerFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
        // No callbacks reach the stopped screen; the bind in onStart registers it again.
        if (service != null && service.songListener == this) {
            service.songListener = null;
            service.indexListener = null;
        }
    }

    @Override
    public void onSongChanged(TrackInfo song) {
        // The whole list is rebound so its rows reflect the new song.
        searchController.notifyDataSetChanged();
    }

    @Override
    public void onIndexChanged(int index) {
        searchController.notifyDataSetChanged();
    }

    public class SearchServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BlackPlayerService.LocalBinder binder = (BlackPlayerService.LocalBinder) service;
            BlackPlayerSearchActivity.this.service = binder.getService();
            if (BlackPlayerSearchActivity.this.service != null) {
                BlackPlayerSearchActivity.this.service.songListener = BlackPlayerSearchActivity.this;
                BlackPlayerSearchActivity.this.service.indexListener = BlackPlayerSearchActivity.this;
                // The menu and adapter are built only on the first connection; binds after later
                // onStart calls keep the same objects and only register the listeners again.
                if (songMenu == null) {
                    songMenu = new SongMenu(BlackPlayerSearchActivity.this);
                    searchController = new SongListAdapter(BlackPlayerSearchActivity.this, songMenu);
                    searchController.player = BlackPlayerSearchActivity.this.service;
                    // The menu and adapter share the same service and point at each other, so
                    // actions from either reach the same player.
                    songMenu.service = searchController.player;
                    songMenu.listAdapter = searchController;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
