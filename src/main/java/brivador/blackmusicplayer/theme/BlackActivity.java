/*
 * Hosts the music player screen, building its layout from the theme index stored by the theme
 * settings screen and binding to BlackPlayerService. initViews builds the theme view, the
 * PlayQueueView queue list and the service intent; onStart binds. On connection, this activity
 * registers itself as the service's song, index and progress listener, and the queue adapter is
 * created. Song and index callbacks then move the highlighted queue row and update the theme view.
 * onStop unbinds and removes the listeners, and onRestart rebuilds the whole view before the next
 * bind.
 */
package brivador.blackmusicplayer.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.musicplayer.blackmusicplayer.R;

import app.config.ActivityListenerHub;
import app.ads.SongQuery;
import app.intro.BackgroundColorCycler;
import app.model.TrackInfo;
import app.player.theme.PlayQueueView;
import app.player.theme.PlayerPanel;
import app.player.theme.PlayerTheme;
import app.player.theme.PlayerThemeOne;
import app.player.theme.ThemePlayerView;

import java.util.List;

public class BlackActivity extends AppCompatActivity implements BlackPlayerService.SongListener,
		BlackPlayerService.ProgressListener, BlackPlayerService.IndexListener{
	
	public View rootView;
	public ImageView backButton;
	public Intent serviceIntent;
	public ServiceConnection serviceConnection = new PlayerServiceConnection();
	public SongQuery songQuery;
	public PlayerTheme playerView;
	public BlackPlayerService playerService;
	public PlayQueueView playlistController;
	public int skinIndex;
	public SharedPreferences prefs;
	public TrackInfo currentSong;

	public BackgroundColorCycler backgroundCycler;

	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static BlackActivity instance;

	/**
	 * Rebinds the previously highlighted row and the row at index, but only when the adapter
	 * exists and index lies inside the queue; playerView.reset() runs in every case.
	 */
	@Override
	public void onIndexChanged(int index) {
		if (playlistController.adapter != null) {
			List<TrackInfo> songs = playlistController.songs;
			if (songs != null && index < songs.size()) {
				// refresh the previous and the new playing item
				playlistController.adapter.notifyItemChanged(playlistController.selectedPosition);
				playlistController.adapter.notifyItemRangeChanged(index, 1);
				playlistController.selectedPosition = index;
			}
		}
		playerView.reset();
	}

	/**
	 * The row to highlight comes from the service's static currentIndex rather than from the song
	 * argument; e.g. with selectedPosition 2 and currentIndex 5, rows 2 and 5 rebind and 5 is
	 * stored.
	 */
	@Override
	public void onSongChanged(TrackInfo song) {
		currentSong = song;
		List<TrackInfo> songs = playlistController.songs;
		if (songs != null && songs.size() > 0) {
			if (playlistController.adapter != null) {
				playlistController.adapter.notifyItemChanged(playlistController.selectedPosition);
				playlistController.adapter.notifyItemChanged(BlackPlayerService.currentIndex);
				playlistController.selectedPosition = BlackPlayerService.currentIndex;
			}
		}
		playerView.updateSong(song);
	}
	
	public class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	/**
	 * Runs after each bind from onStart, so the listeners and queue adapter are set up again every
	 * time the screen becomes visible.
	 */
	public class PlayerServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder localBinder) {
			BlackPlayerService.LocalBinder binder = (BlackPlayerService.LocalBinder)localBinder;
			playerService = binder.getService();
			if (playerService != null) {
				playerService.progressListener = BlackActivity.this;
				playerService.indexListener = BlackActivity.this;
				playerService.songListener = BlackActivity.this;
				// Prefers the service's current song, else the queue entry at currentIndex; with
				// neither, it returns before binding the theme view, and the queue list gets no
				// adapter.
				TrackInfo currentSong = playerService.currentSong;
				if (currentSong != null) {
					BlackActivity.this.currentSong = currentSong;
				} else {
					List<TrackInfo> songs = playerService.songs;
					if (songs != null && songs.size() > 0) {
						BlackActivity.this.currentSong = playerService.songs.get(
								BlackPlayerService.currentIndex);
					} else {
						return;
					}
				}
				playerView.bindService(playerService, BlackActivity.this.currentSong);
				List<TrackInfo> songList = playerService.songs;
				playlistController.playerService = playerService;
				playlistController.recyclerView.setLayoutManager(new LinearLayoutManager(playlistController.context));
				// A fresh adapter is built on each connection; selectedPosition and songs are
				// assigned after setAdapter, so notifyDataSetChanged is what makes the list show
				// them.
				PlayQueueView.PlayQueueAdapter adapter = playlistController.adapter = playlistController.new PlayQueueAdapter();
				playlistController.recyclerView.setAdapter(adapter);
				playlistController.selectedPosition = BlackPlayerService.currentIndex;
				playlistController.songs = songList;
				if (playlistController.adapter != null) {
					playlistController.adapter.notifyDataSetChanged();
				}
				int index = BlackPlayerService.currentIndex;
				// -1 means nothing is playing, so the list is left at its top.
				if (index != -1) {
					playlistController.recyclerView.scrollToPosition(index);
				}
				playlistController.titleText.setOnClickListener(playlistController.new HideListClickListener());
				playerView.setPlaylist(playlistController);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}
	
	/**
	 * Skin index 1 selects PlayerThemeOne, 2 selects ThemePlayerView, and any other value,
	 * including the default 0, selects PlayerPanel; the back button and ad container are looked up
	 * inside that theme's view.
	 */
	public void initViews() {
		prefs=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		prefs.edit();
		songQuery =new SongQuery(this);
		skinIndex= prefs.getInt("skinpicindex", 0);
		if(skinIndex==1){
			playerView = new PlayerThemeOne(this, songQuery,prefs);
		}
		else if(skinIndex==2){
			playerView = new ThemePlayerView(this, songQuery,prefs);
		}
		else {
			playerView = new PlayerPanel(this, songQuery,prefs);
		}
		rootView = playerView.getView();
		setContentView(rootView);
		playerView.setPlaylist(playlistController);
		// Only compact themes get a BackgroundColorCycler, driven by the theme's image.
		if (playerView.isCompact()) {
			backgroundCycler = new BackgroundColorCycler(playerView.getImage(), this, prefs);
			backgroundCycler.applySkin();
		}
		 ActivityListenerHub.getInstance().activities.add(this);
		 getSupportActionBar().hide();
		playlistController = new PlayQueueView(this,rootView);
		serviceIntent = new Intent(this, BlackPlayerService.class);
		// Starting the service, not just binding it, keeps it running after onStop unbinds.
		startService(serviceIntent);
		backButton = (ImageView) rootView.findViewById(R.id.paly_back);
		backButton.setOnClickListener(new BackClickListener());
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.ad_container);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = super.getResources();
		// A default Configuration is applied to the resources before any view is built, so the
		// player layout is inflated with default settings such as font scale.
		Configuration config = new Configuration();
		config.setToDefaults();
		instance=this;
		res.updateConfiguration(config,res.getDisplayMetrics() );

		ActivityListenerHub.getInstance().activities.add(this);
		initViews();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open queue list; only when it is hidden does the screen close.
		if(playlistController.listLayout.getVisibility()==View.VISIBLE){
			playlistController.listLayout.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		// Rebuilding before super.onRestart re-reads the skin index, so a theme picked in settings
		// applies on return; the bind in onStart then connects the new views.
		initViews();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		bindService(serviceIntent, serviceConnection,Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindService(serviceConnection);
		// No callbacks reach the stopped screen; the bind in onStart registers it again.
		if (playerService != null && playerService.progressListener == this) {
			playerService.progressListener = null;
		}
		if (playerService != null && playerService.songListener == this) {
			playerService.songListener = null;
			playerService.indexListener = null;
		}
	}
}
