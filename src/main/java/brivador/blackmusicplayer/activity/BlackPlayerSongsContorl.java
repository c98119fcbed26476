/*
 * Builds and drives the main library screen: a two-page ViewPager holding the category tabs and a
 * latest-songs list, plus a group list for artists, albums and genres and a song list. The
 * constructor finds views, calls loadLists to read MediaStore and fill the count labels, creates
 * the adapters and listeners, then prepares the exit dialog. Tab listeners load new contents into
 * the shared adapters and switch which of the three containers is visible, and handleBack undoes
 * those switches in reverse. syncPlaylist dereferences playerService, so that field must be
 * assigned from outside before it runs.
 */
package brivador.blackmusicplayer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import brivador.blackmusicplayer.equalizer.BlackEqualizerActivity;
import brivador.blackmusicplayer.settings.BlackSettingActivity;
import brivador.musicplayer.blackmusicplayer.R;

import app.ads.AdManager;
import app.ads.SongQuery;
import app.model.MediaItem;
import app.model.MediaListAdapter;
import app.model.MiniPlayerBar;
import app.model.SongListAdapter;
import app.model.SongMenu;
import app.model.TrackInfo;
import app.model.ViewPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no lifecycle of its own; every view is looked up in the constructor, so the passed
 * activity's layout must already contain these ids when this object is created.
 */
public class BlackPlayerSongsContorl {

    /**
     * Never assigned here; the page listener skips its work while this is null, but syncPlaylist
     * does not check it.
     */
    public BlackPlayerService playerService;

    /**
     * Static, so each new controller replaces the instance any earlier one made; tab listeners
     * overwrite its source fields and song list on every click.
     */
    public static SongListAdapter songAdapter;
    public SongQuery dataLoader;
    public MediaListAdapter groupAdapter;
    public SongListAdapter latestAdapter;
    public Activity activity;

    public Dialog exitDialog;

    public RecyclerView groupRecycler, songRecycler, latestRecycler;
    public ViewPager mainPager;
    public View tabsView;
    public RelativeLayout allButton, albumButton, artistButton, genreButton, favoriteButton;
    public TextView allCountText, artistCountText, albumCountText, genreCountText, favoriteCountText, titleText;
    public ImageView searchButton, settingButton, backButton;
    public RelativeLayout loadingLayout;
    public AppCompatActivity hostActivity;

    public MiniPlayerBar queue;
    /**
     * Written only by syncPlaylist, which copies the service's new index here after a match.
     */
    public int currentIndex;
    public SongMenu songMenu;

    /**
     * Filled by loadLists; each reload assigns new list objects, so an adapter keeps showing the
     * old list until its tab is clicked again.
     */
    public List<MediaItem> artistList, albumList, genreList;
    public List<TrackInfo> allList, latestList, favoriteList;
    public List<View> pageViews;


    /**
     * Read when the delayed runnable fires, not when it is posted, so two calls within 600 ms both
     * open the target of the later call.
     */
    public int pendingTarget;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built this
     * controller.
     */
    public Handler handler  = new Handler();
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public AdManager adManager;
    public RelativeLayout nativeContainer;

    public BlackPlayerSongsContorl(final BlackPlayerMainActivity activity,
                                   SongQuery songQuery, AppCompatActivity hostActivity) {

        this.activity = activity;
        dataLoader = songQuery;
        this.hostActivity = hostActivity;

        // Overlay shown by launchActivityDelayed; handleBack hides it before doing anything else.
        loadingLayout = activity.findViewById( R.id.loding_rl);

        // Page 0 is the tabs view and page 1 the latest list; onPageSelected and handleBack both
        // depend on the latest list being index 1.
        pageViews = new ArrayList<>();
        // The layout's root view must be a RecyclerView for this cast to succeed.
        latestRecycler = (RecyclerView) View.inflate(this.activity,
                R.layout.player_latest_list, null);

        tabsView = View.inflate(this.activity, R.layout.player_tabs, null);
        pageViews.add(tabsView);
        pageViews.add(latestRecycler);

        mainPager = (ViewPager) this.activity.findViewById(R.id.main_viewpager);

        groupRecycler = (RecyclerView) this.activity.findViewById(R.id.main_aag_list);
        songRecycler = (RecyclerView) this.activity.findViewById(R.id.main_song_list);
        allButton = (RelativeLayout) tabsView.findViewById(R.id.main_all);
        artistButton = (RelativeLayout) tabsView.findViewById(R.id.main_artist);
        albumButton = (RelativeLayout) tabsView.findViewById(R.id.main_album);
        genreButton = (RelativeLayout) tabsView.findViewById(R.id.main_gener);
        favoriteButton = (RelativeLayout) tabsView.findViewById(R.id.main_favorite);
        allCountText = (TextView) tabsView.findViewById(R.id.main_all_tv_nm);
        artistCountText = (TextView) tabsView.findViewById(R.id.main_artist_tv_nm);
        albumCountText = (TextView) tabsView.findViewById(R.id.main_album_tv_nm);
        genreCountText = (TextView) tabsView.findViewById(R.id.main_gener_tv_nm);
        favoriteCountText = (TextView) tabsView.findViewById(R.id.main_favorite_tv_nm);

        // Only the group list uses the plain manager; the two song lists use the wrapper below
        // that catches layout index errors.
        groupRecycler.setLayoutManager(new LinearLayoutManager(this.activity));
        songRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this.activity));
        latestRecycler.setLayoutManager(new WrapContentLinearLayoutManager(this.activity));

        groupRecycler.setHasFixedSize(true);
        songRecycler.setHasFixedSize(true);
        latestRecycler.setHasFixedSize(true);

        searchButton = (ImageView) this.activity.findViewById(R.id.main_title_search);
        settingButton = (ImageView) this.activity.findViewById(R.id.main_title_setting);
        backButton = (ImageView) this.activity.findViewById(R.id.main_title_back);
        titleText = (TextView) this.activity.findViewById(R.id.main_title);

        // Runs before any adapter exists; it touches only the lists and the count TextViews found
        // above. The call with 0 just shows the overlay for 600 ms and starts no activity.
        loadLists();
        launchActivityDelayed(0);

        // The pager adapter gets pageViews only after both pages have been added.
        mainPager.setAdapter(new ViewPagerAdapter(pageViews));

        // The menu receives this controller, and both song adapters share that one menu.
        songMenu = new SongMenu(this.activity, this);
        songAdapter = new SongListAdapter(this.activity, songMenu);
        latestAdapter = new SongListAdapter(this.activity, songMenu);
        // songAdapter must already exist here because the group adapter is given it together with
        // both recyclers.
        groupAdapter = new MediaListAdapter(this.activity, songAdapter,
                dataLoader, songRecycler, groupRecycler);

        mainPager.addOnPageChangeListener(new PageChangeListener());

        allButton.setOnClickListener(new AllSongsClickListener());
        artistButton.setOnClickListener(new ArtistClickListener());
        albumButton.setOnClickListener(new AlbumClickListener());
        genreButton.setOnClickListener(new GenreClickListener());
        favoriteButton.setOnClickListener(new FavoriteClickListener());
        searchButton.setOnClickListener(new SearchClickListener());
        settingButton.setOnClickListener(new SettingClickListener());
        backButton.setOnClickListener(new BackClickListener());

        // Preferences and the ad manager must exist before buildExitDialog reads them on the next
        // lines.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();

        adManager = new AdManager(this.activity);
        buildExitDialog();
    }

    /**
     * Each call makes a new dialog and replaces exitDialog. The BackNative preference picks the ad
     * loader for nativeContainer; a missing or unknown value (default "blank") hides the container
     * instead.
     */
    public final void buildExitDialog() {
        exitDialog = new Dialog(hostActivity);
        exitDialog.setContentView(R.layout.exit_dialog);

        ImageView no = (ImageView) exitDialog.findViewById(R.id.n11);
        ImageView yes = (ImageView) exitDialog.findViewById(R.id.yess);
        nativeContainer = (RelativeLayout) exitDialog.findViewById(R.id.native_container);

        if(preferences.getString("BackNative","blank").equals("admob")){
            adManager.loadAdmobNative(activity,hostActivity,nativeContainer,false);
        }
        else if(preferences.getString("BackNative","blank").equals("fb")) {
            adManager.loadFacebookNative(activity,hostActivity,nativeContainer);
        }
        else if(preferences.getString("BackNative","blank").equals("adx")) {
            adManager.loadAdxNative(activity,hostActivity,nativeContainer,false);
        }
        else if(preferences.getString("BackNative","blank").equals("both")){
            // Alternates per build: with the default true the first loader runs and false is
            // stored, so the next build runs the other loader and stores true.
            if(preferences.getBoolean("BackNativeBanner",true)){
                adManager.loadAdmobNative(activity,hostActivity,nativeContainer,false);
                preferencesEditor.putBoolean("BackNativeBanner",false);
            }
            else {
                adManager.loadAdxNative(activity,hostActivity,nativeContainer,false);
                preferencesEditor.putBoolean("BackNativeBanner",true);
            }

            preferencesEditor.commit();
            preferencesEditor.apply();
        }
        else if(preferences.getString("BackNative","blank").equals("tripple")){
            // Rotates through three loaders: each build loads the one named by the stored value
            // and saves the next name, so three builds use three loaders and then repeat. Any
            // other stored value loads nothing and writes nothing.
            String SelectedAd=preferences.getString("BackNativeBannerdata","admob");

            if(SelectedAd.equals("admob")) {
                preferencesEditor.putString("BackNativeBannerdata","adx");
                adManager.loadAdmobNative(activity,hostActivity,nativeContainer,false);
            }
            else if(SelectedAd.equals("adx")) {
                preferencesEditor.putString("BackNativeBannerdata","fb");
                adManager.loadAdxNative(activity,hostActivity,nativeContainer,false);
            }
            else if(SelectedAd.equals("fb")) {
                preferencesEditor.putString("BackNativeBannerdata","admob");
                adManager.loadFacebookNative(activity,hostActivity,nativeContainer);
            }
            preferencesEditor.apply();
            preferencesEditor.commit();
        }
        else {
            nativeContainer.setVisibility(View.GONE);
        }


        // Dismissing and rebuilding gives the next back press a fresh dialog and moves the ad
        // rotation on one step.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                buildExitDialog();

            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();

                // finishAndRemoveTask exists only from Lollipop (API 21), so older versions use
                // finish().
                final int currentapi = android.os.Build.VERSION.SDK_INT;
                if (currentapi >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    hostActivity.finishAndRemoveTask();
                } else {
                    hostActivity.finish();
                }

            }
        });
    }

    /**
     * Favorites (type 5, key "fav") and all songs (type 0) come from SongQuery, while artists,
     * albums and genres are built here from MediaStore. dataLoader.currentItem is used as a
     * scratch slot, and the same object is then added to the list.
     */
    public void loadLists() {
        favoriteList = dataLoader.querySongs(5, "fav", "");
        allList = dataLoader.querySongs(0, "", "");

        // artists, each showing the album art of its first song
        ArrayList<MediaItem> artists = new ArrayList<>();
        // Column 3, album_id, gives the album art for the artist's first song.
        String[] artistSongColumns = {"title", "artist", "duration", "album_id"};
        Cursor artistCursor = null;
        // A query that throws leaves the cursor null, so this category ends up empty and its count
        // shows 0.
        try {
            artistCursor = dataLoader.context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    new String[]{"artist", "number_of_tracks"}, null, null, null);
        } catch (Exception e) {
        }
        Cursor artistSongCursor = null;
        if (artistCursor != null && artistCursor.getCount() > 0) {
            artists.clear();
            // only songs longer than a minute count when this is set
            boolean skipShortSongs = dataLoader.prefs.getBoolean("O60", true);
            try {
                artistCursor.moveToPosition(-1);
            } catch (Exception e) {
            }
            // An artist is added only if at least one song passes the filter, and its art comes
            // from the first such row.
            while (artistCursor.moveToNext()) {
                dataLoader.currentItem = null;
                dataLoader.currentItem = new MediaItem(1, artistCursor.getString(0), artistCursor.getInt(1));
                // The previous artist's cursor is closed before this artist's is opened.
                if (artistSongCursor != null) {
                    artistSongCursor.close();
                    artistSongCursor = null;
                }
                try {
                    // Quotes are doubled so a name such as it's becomes the SQL literal 'it''s'
                    // and does not end the string early.
                    String selection = "title != '' AND artist='"
                            + artistCursor.getString(0).replace("'", "''") + "'";
                    if (skipShortSongs) {
                        selection += " AND duration>60000";
                    }
                    artistSongCursor = dataLoader.context.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistSongColumns,
                            selection, null, null);
                } catch (Exception e) {
                }
                // The artist is skipped, but this cursor stays open until the next pass or the
                // close after the loop.
                if (artistSongCursor == null || artistSongCursor.getCount() <= 0) {
                    continue;
                }
                artistSongCursor.moveToFirst();
                dataLoader.currentItem.artPath = dataLoader.getAlbumArtPath(artistSongCursor.getLong(3)).toString();
                artists.add(dataLoader.currentItem);
            }
        }
        if (artistCursor != null) {
            artistCursor.close();
        }
        // Closes the cursor left open by the last artist in the loop.
        if (artistSongCursor != null) {
            artistSongCursor.close();
        }
        artistList = artists;

        // albums
        ArrayList<MediaItem> albums = new ArrayList<>();
        String[] albumSongColumns = {"title", "album", "duration"};
        Cursor albumCursor = null;
        try {
            albumCursor = dataLoader.context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{"album", "artist", "numsongs", "_id"}, null, null, null);
        } catch (Exception e) {
        }
        Cursor albumSongCursor = null;
        if (albumCursor != null && albumCursor.getCount() > 0) {
            albums.clear();
            boolean skipShortSongs = dataLoader.prefs.getBoolean("O60", true);
            albumCursor.moveToPosition(-1);
            while (albumCursor.moveToNext()) {
                dataLoader.currentItem = null;
                // Type 2 items take both their art path and their stored id from the album's _id
                // column, index 3.
                MediaItem album = dataLoader.currentItem = new MediaItem(2, albumCursor.getString(0),
                        albumCursor.getString(1), albumCursor.getInt(2),
                        dataLoader.getAlbumArtPath(albumCursor.getLong(3)).toString(),
                        Long.valueOf(albumCursor.getLong(3)));
                // With the filter on, an album is kept only if a song query on its title, album
                // and artist returns rows; with it off, every album row is added without a song
                // query.
                if (skipShortSongs) {
                    // The previous album's cursor is closed before this album's is opened.
                    if (albumSongCursor != null) {
                        albumSongCursor.close();
                        albumSongCursor = null;
                    }
                    try {
                        albumSongCursor = dataLoader.context.getContentResolver().query(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumSongColumns,
                                "title != ' ' AND album='" + albumCursor.getString(0).replace("'", "''")
                                        + "' AND artist='" + albumCursor.getString(1).replace("'", "''")
                                        + "'AND duration>60000", null, null);
                    } catch (Exception e) {
                    }
                    if (albumSongCursor != null && albumSongCursor.getCount() > 0) {
                        albums.add(dataLoader.currentItem);
                    }
                    // Skips the add below so an album checked by the filter is never added twice.
                    continue;
                }
                albums.add(album);
            }
        }
        if (albumCursor != null) {
            albumCursor.close();
        }
        if (albumSongCursor != null) {
            albumSongCursor.close();
        }
        albumList = albums;

        // genres, each showing the album art of its first song
        ArrayList<MediaItem> genres = new ArrayList<>();
        Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor genreCursor = null;
        try {
            genreCursor = dataLoader.context.getContentResolver().query(genreUri,
                    new String[]{"_id", "name"}, "name != ''", null, null);
        } catch (Exception e) {
        }
        Cursor genreSongCursor = null;
        if (genreCursor != null && genreCursor.getCount() > 0) {
            genres.clear();
            // Built once before the loop because the filter does not depend on the genre.
            StringBuilder selection = new StringBuilder();
            selection.append("title != ''");
            if (dataLoader.prefs.getBoolean("O60", true)) {
                selection.append(" AND duration>60000");
            }
            genreCursor.moveToPosition(-1);
            while (genreCursor.moveToNext()) {
                dataLoader.currentItem = null;
                // Type 4 items hold the genre id and name; the art path is set only if a member
                // song is found.
                dataLoader.currentItem = new MediaItem(4, genreCursor.getLong(0), genreCursor.getString(1));
                // The previous genre's cursor is closed before this genre's is opened.
                if (genreSongCursor != null) {
                    genreSongCursor.close();
                    genreSongCursor = null;
                }
                try {
                    // Queries the members of this genre by its id, asking only for album_id, which
                    // gives the art.
                    genreSongCursor = dataLoader.context.getContentResolver().query(
                            MediaStore.Audio.Genres.Members.getContentUri("external", genreCursor.getLong(0)),
                            new String[]{"album_id"}, selection.toString(), null, null);
                } catch (Exception e) {
                }
                if (genreSongCursor != null && genreSongCursor.getCount() > 0) {
                    genreSongCursor.moveToFirst();
                    dataLoader.currentItem.artPath = dataLoader.getAlbumArtPath(genreSongCursor.getLong(0)).toString();
                    genres.add(dataLoader.currentItem);
                }
            }
        }
        if (genreCursor != null) {
            genreCursor.close();
        }
        if (genreSongCursor != null) {
            genreSongCursor.close();
        }
        genreList = genres;

        // Concatenating with "" passes a String, because setText(int) would treat the number as a
        // resource id.
        allCountText.setText("" + allList.size());
        artistCountText.setText("" + artistList.size());
        albumCountText.setText("" + albumList.size());
        genreCountText.setText("" + genreList.size());
        favoriteCountText.setText("" + favoriteList.size());
    }

    /**
     * Checks run in priority order: overlay, latest page, visible pager (exit dialog), song list,
     * group list. Example: after opening an album's songs, the first back press shows the album
     * list and the second returns to the pager.
     */
    public void handleBack() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        } else if (mainPager.getCurrentItem() == 1) {
            mainPager.setCurrentItem(0);
        } else if (mainPager.getVisibility() == View.VISIBLE) {
            // If showing the dialog throws, the activity is finished directly instead.
            try {
                if (exitDialog != null)
                    exitDialog.show();
            } catch (Exception e) {
                int currentapi = Build.VERSION.SDK_INT;
                if (currentapi >= Build.VERSION_CODES.LOLLIPOP) {
                    hostActivity.finishAndRemoveTask();
                } else {
                    hostActivity.finish();
                }
            }
        } else if (songRecycler.getVisibility() == View.VISIBLE) {

            songRecycler.setVisibility(View.GONE);
            // Source types 0 and 5 are opened straight from the tabs, so back returns to the
            // pager; any other type returns to the group list.
            if (songAdapter.sourceType == 5 || songAdapter.sourceType == 0) {
                groupRecycler.setVisibility(View.GONE);
                mainPager.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(R.string.app_name));
                // refresh the favorite counter
                favoriteCountText.setText("" + favoriteList.size());
            } else {
                groupRecycler.setVisibility(View.VISIBLE);
                mainPager.setVisibility(View.GONE);
            }
        } else if (groupRecycler.getVisibility() == View.VISIBLE) {
            titleText.setText(activity.getString(R.string.app_name));
            groupRecycler.setVisibility(View.GONE);
            songRecycler.setVisibility(View.GONE);
            mainPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the lists and rebuilds the service's current list. The playing song is found again
     * by its MediaStore id; if several tracks match, the last one wins.
     */
    public void syncPlaylist() {
        loadLists();
        // Rebuilds the list with the same type, key and extra that the service's current list was
        // built from.
        List<TrackInfo> newList = dataLoader.querySongs(playerService.listType, playerService.listKey, playerService.listKeyExtra);
        int newPos = 0;
        boolean isMatch = false;

        long currentSongId = 0;
        if (playerService.songs != null && playerService.songs.size() > 0) {
            // A current index of -1 is moved to 0 so that get() has a valid position. With an
            // empty or null song list, the id stays 0 and only a track with id 0 can match.
            if (BlackPlayerService.currentIndex==-1){
                BlackPlayerService.currentIndex=0;
            }
            // The id is read from the old list at the service's index, before any lists are
            // swapped.
            currentSongId = playerService.songs.get(BlackPlayerService.currentIndex).id;

        }

        // Example: a new list with ids [7, 9, 7] and current id 7 matches at i=0 and i=2, so
        // newPos ends as 2.
        for (int i = 0; i < newList.size(); i++) {
            if (newList.get(i).id == currentSongId) {
                isMatch = true;
                newPos = i;
            }
        }
        if (isMatch) {
            playerService.setPlaylist(newList, playerService.listType, playerService.listKey, playerService.listKeyExtra);
            BlackPlayerService.currentIndex = newPos;
            currentIndex = newPos;
        } else if (playerService.prefs.getBoolean("O60", true)) {
            playerService.setPlaylist(newList, playerService.listType, playerService.listKey, playerService.listKeyExtra);
            if (BlackPlayerService.playing) {
                playerService.pausePlayback();
            }
            try {
                // An IOException from restarting playback is only printed.
                playerService.playFirst();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates only the favorites list and its count; a favorites view that is already open keeps
     * the old list until its tab is clicked again.
     */
    public void refreshFavorites() {
        favoriteList = dataLoader.querySongs(5, "fav", "");
        favoriteCountText.setText("" + favoriteList.size());
    }

    /**
     * Shows the overlay for 600 ms, then opens the screen for the given id: 1 opens the equalizer,
     * 2 opens settings, and any other value only hides the overlay.
     */
    public void launchActivityDelayed(final int menuId) {
        pendingTarget = menuId;
        loadingLayout.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);

                switch (pendingTarget) {
                    case 1:
                        activity.startActivity(new Intent(activity, BlackEqualizerActivity.class));
                        break;
                    case 2:
                        activity.startActivity(new Intent(activity, BlackSettingActivity.class));
                        break;
                    default:
                        break;
                }
            }
        }, 600);
    }


    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {

            if (playerService != null) {
                if (index == 1 && playerService.listType != 3) {
                    latestList = dataLoader.querySongs(3, "", "");
                    latestAdapter.sourceType = 3;
                    latestAdapter.songs = latestList;
                    latestAdapter.sourceKey = "";
                    latestAdapter.sourceExtra = "";
                    latestAdapter.notifyDataSetChanged();
                    // The adapter is attached on the first visit only; after that,
                    // notifyDataSetChanged is enough to refresh it.
                    if (latestRecycler.getAdapter() == null)
                        latestRecycler.setAdapter(latestAdapter);
                    if (BlackPlayerService.currentIndex != -1)
                        latestRecycler.scrollToPosition(BlackPlayerService.currentIndex);

                } else if (index == 1 && playerService.listType == 3) {
                    latestList = playerService.songs;
                    latestAdapter.sourceType = 3;
                    latestAdapter.songs = latestList;
                    latestAdapter.sourceKey = "";
                    latestAdapter.sourceExtra = "";
                    latestAdapter.notifyDataSetChanged();
                    if (latestRecycler.getAdapter() == null)
                        latestRecycler.setAdapter(latestAdapter);
                    if (BlackPlayerService.currentIndex != -1)
                        latestRecycler.scrollToPosition(BlackPlayerService.currentIndex);
                }
            }
        }
    }

    // swallows the index errors RecyclerView throws while laying out a list that changed underneath it
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        /**
         * The layout is always vertical and not reversed.
         */
        public WrapContentLinearLayoutManager(Context context) {
            // The orientation is fixed in code, so the XML layout cannot change it.
            super(context, LinearLayoutManager.VERTICAL, false);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            // The exception is printed and not rethrown, so that layout pass ends without crashing
            // the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    public class BackClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleBack();
        }

    }

    public class SettingClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            launchActivityDelayed(2);
        }

    }

    public class SearchClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens search directly, without the loading overlay used for settings.
            activity.startActivity(new Intent(activity,BlackPlayerSearchActivity.class));
        }
    }

    public class FavoriteClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Source type 5 is the value handleBack checks to send the user straight back to the
            // pager.
            songAdapter.sourceType = 5;
            songAdapter.sourceKey = "fav";
            songAdapter.sourceExtra = "";
            songAdapter.songs = favoriteList;
            songAdapter.notifyDataSetChanged();
            if (songRecycler.getAdapter() == null)
                songRecycler.setAdapter(songAdapter);

            mainPager.setVisibility(View.GONE);
            songRecycler.setVisibility(View.VISIBLE);

            // The service's index is used as a position in this list, and the scroll is skipped
            // when nothing is selected (-1).
            if (BlackPlayerService.currentIndex != -1)
                songRecycler.scrollToPosition(BlackPlayerService.currentIndex);

            titleText.setText(activity.getString(R.string.tab_name5));
        }

    }

    public class GenreClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mainPager.setVisibility(View.GONE);
            // Mode 4 matches the type number given to genre items in loadLists, just as modes 1
            // and 2 below match artist and album items.
            groupAdapter.mode = 4;
            groupAdapter.items = genreList;
            groupAdapter.notifyDataSetChanged();
            if (groupRecycler.getAdapter() == null)
                groupRecycler.setAdapter(groupAdapter);
            groupRecycler.setVisibility(View.VISIBLE);
            titleText.setText(activity.getString(R.string.tab_name4));
        }
    }

    public class AlbumClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mainPager.setVisibility(View.GONE);
            groupAdapter.mode = 2;
            groupAdapter.items = albumList;
            groupAdapter.notifyDataSetChanged();
            if (groupRecycler.getAdapter() == null)
                groupRecycler.setAdapter(groupAdapter);
            groupRecycler.setVisibility(View.VISIBLE);
            titleText.setText(activity.getString(R.string.tab_name3));
        }
    }

    public class ArtistClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            mainPager.setVisibility(View.GONE);
            groupAdapter.mode = 1;
            groupAdapter.items = artistList;
            groupAdapter.notifyDataSetChanged();
            if (groupRecycler.getAdapter() == null)
                groupRecycler.setAdapter(groupAdapter);
            groupRecycler.setVisibility(View.VISIBLE);
            titleText.setText(activity.getString(R.string.tab_name2));
        }
    }

    public class AllSongsClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

            // An empty song list leaves the pager in place, and only the title changes.
            if (allList.size() != 0) {
                songAdapter.sourceType = 0;
                songAdapter.sourceKey = "";
                songAdapter.sourceExtra = "";
                songAdapter.songs = allList;
                songAdapter.notifyDataSetChanged();
                if (songRecycler.getAdapter() == null)
                    songRecycler.setAdapter(songAdapter);

                mainPager.setVisibility(View.GONE);
                songRecycler.setVisibility(View.VISIBLE);
                if (BlackPlayerService.currentIndex != -1)
                    songRecycler.scrollToPosition(BlackPlayerService.currentIndex);
            }

            titleText.setText(activity.getString(R.string.tab_name1));
        }

    }

}
