/*
 * Builds and drives one player screen: it inflates a layout, connects its buttons to a
 * BlackPlayerService, and shows the current track's title, artist, album art, duration, progress,
 * play mode and favorite state. Calls must come in this order. The constructor inflates rootView,
 * setPlaylist looks up every child view and reads the saved play mode, and bindService stores the
 * service, shows the given track and attaches the listeners. Progress arrives through
 * updateProgress and goes through a Handler that moves the seek bar and the elapsed-time text. The
 * play mode is kept in SharedPreferences under "playmodel", and the favorite flag is kept in the
 * MediaStore composer column as "fav" or "ok", mirrored in the queue's TrackInfo entries.
 */
package app.player.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.activity.BlackPlayerSongsContorl;
import brivador.blackmusicplayer.equalizer.BlackEqualizerActivity;
import brivador.blackmusicplayer.settings.BlackSettingThemActivity;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import app.model.TrackInfo;
import app.ads.SongQuery;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is held in public fields that the inner listener classes read through the outer
 * instance at click time, so later reassignment, such as a new playerService or currentSong, is
 * seen by listeners already attached.
 */
public class PlayerThemeOne extends PlayerTheme
{


    /**
     * Used for its static formatDuration and, in the favorite listener, to reload the list-type-3
     * song list when a type-5 queue becomes empty.
     */
    public SongQuery timeFormatter;
    public long duration;
    public SeekBar seekBar;
    public TextView endTimeView;
    public TextView startTimeView;
    public TextView titleView;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView lastButton;
    public ImageView favoriteButton;
    public TextView artistView;
    public ImageView curListButton;

    public ImageView equalizerButton;
    public ImageView modeButton;
    public ImageView cdImage ;
    public ImageView skinView;
    public ImageView themeButton;

    /**
     * Track last passed to updateSong; the favorite listener reads its composer and id to decide
     * and apply the toggle.
     */
    public TrackInfo   currentSong;
    public  BlackPlayerService playerService;
    public Context context;
    /**
     * Play mode code as mapped to icons and toasts: 0 list order, 1 list loop, 2 single loop, 3
     * random.
     */
    public int playMode;
    public PlayQueueView playList;
    public SharedPreferences prefs;
    /**
     * Created once in the constructor and reused; PlayModeListener's changes only persist when it
     * calls commit.
     */
    public SharedPreferences.Editor prefsEditor;
    public SimpleDateFormat timeFormat=new SimpleDateFormat("mm:ss");
    /**
     * These three are set in setPlaylist and reused by the favorite listener, so a favorite click
     * before setPlaylist has nothing to write through.
     */
    public Uri audioUri;
    public ContentValues values;
    public ContentResolver resolver;

    /**
     * A no-argument Handler is bound to the looper of the thread that builds this object, so
     * messages sent from any thread update the views there; msg.what carries the playback
     * position, in the milliseconds that MediaPlayer.seekTo also takes.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startTimeView.setText(SongQuery.formatDuration(msg.what));
            seekBar.setProgress(msg.what);
        }
    };
    /**
     * Working alias for playerService.songs in the favorite listener; removing through it changes
     * the service's own list, while assigning to it only changes this field.
     */
    public List<TrackInfo> songs = new ArrayList<>();

    public View rootView;

    public PlayerThemeOne(Context context, SongQuery songQuery, SharedPreferences prefs)
    {
        this.context = context;
        this.timeFormatter = songQuery;
        this.prefs = prefs;
        this.prefsEditor = prefs.edit();
        // With a null parent the attachToRoot flag has no effect, so rootView is returned
        // unattached and getView hands it to whoever adds it to the screen.
        rootView= LayoutInflater.from(this.context).inflate(R.layout.player_theme1, null, true);
    }

    @Override
    public ImageView getImage() {
        return skinView;
    }

    @Override
    public boolean isCompact() {
        return true;
    }

    @Override
    public View getView()
    {
        return this.rootView;
    }

    @Override
    public void setPlaylist(PlayQueueView playList)
    {
        this.playList = playList;
        // Every view lookup happens here, so each method that touches a view depends on
        // setPlaylist having run first.
        resolver = context.getContentResolver();
        audioUri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        values = new ContentValues();
        themeButton  = (ImageView) rootView.findViewById(R.id.paly_them);
        cdImage  = (ImageView) rootView.findViewById(R.id.paly_background_cd);
        ImageView plusButton = (ImageView) rootView.findViewById(R.id.play_cusoor);
        CardView cardView = (CardView) rootView.findViewById(R.id.paly_background);
        skinView = (ImageView) rootView.findViewById(R.id.play_skin_bg);
        titleView = (TextView)   rootView.findViewById(R.id.paly_name);
        artistView = (TextView)   rootView.findViewById(R.id.paly_artist);
        equalizerButton = (ImageView) rootView.findViewById(R.id.play_equalizer);
        curListButton = (ImageView) rootView.findViewById(R.id.play_curlist);
        favoriteButton = (ImageView) rootView.findViewById(R.id.paly_favorite);
        modeButton = (ImageView) rootView.findViewById(R.id.paly_model);
        // Read once here for the initial icon in bindService; PlayModeListener reads the
        // preference again on every click.
        playMode = prefs.getInt("playmodel",0);
        playButton = (ImageView) rootView.findViewById(R.id.paly_paly);
        nextButton = (ImageView) rootView.findViewById(R.id.paly_next);
        lastButton = (ImageView) rootView.findViewById(R.id.paly_last);
        endTimeView = (TextView)   rootView.findViewById(R.id.paly_endtime);
        startTimeView = (TextView)   rootView.findViewById(R.id.paly_starttime);
        seekBar = (SeekBar) rootView.findViewById(R.id.play_seekbar);
    }

    @Override
    public void updateProgress(long progres)
    {
        // The position is cast to int to fit Message.what, matching the int range used by the seek
        // bar's max in updateSong.
        progressHandler.sendEmptyMessage((int)progres);
    }

    @Override
    public void reset() {
        playButton.setBackgroundResource(R.drawable.play_btn_play);
    }


    @Override
    public void bindService(BlackPlayerService st,TrackInfo selection)
    {
        playerService = st;
        // The track is shown before the listeners are attached, which also sets the play and
        // favorite icons from current state.
        updateSong(selection);
        // Only codes 0 to 3 choose an icon; any other stored value leaves the layout's default
        // icon in place.
        if (playMode == 1)
        {
            modeButton.setBackgroundResource(R.drawable.play_loop);
        }
        else if (playMode == 0 )
        {
            modeButton.setBackgroundResource(R.drawable.play_order);
        }
        else if (playMode == 3 )
        {
            modeButton.setBackgroundResource(R.drawable.play_random);
        }
        else if (playMode == 2 )
        {
            modeButton.setBackgroundResource(R.drawable.play_one);
        }
        // Fresh listener objects are created on each bindService call and replace any set by an
        // earlier call.
        themeButton.setOnClickListener(new ThemeClickListener());
        curListButton.setOnClickListener(new PlaylistClickListener());
        equalizerButton.setOnClickListener(new  EqualizerClickListener());
        modeButton.setOnClickListener(new PlayModeListener());
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playButton.setOnClickListener(  new PlayClickListener());
        nextButton.setOnClickListener( new  NextClickListener());
        lastButton.setOnClickListener( new  PreviousClickListener());
        favoriteButton.setOnClickListener(new FavoriteClickListener());

    }

    @Override
    public void updateSong(TrackInfo song)
    {
        this.currentSong = song;
        // cdImage is null until setPlaylist runs, so before that only currentSong is stored and no
        // view is touched.
        if(cdImage!=null)
        {
            // The static playing flag decides the icon: the pause image is shown while playing,
            // the play image otherwise.
            if(BlackPlayerService.playing)
            {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
            }
            else
            {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
            }

            // The seek range and end time come from song.duration. The seek bar max is that value
            // truncated to int.
            duration = song.duration;
            endTimeView.setText(SongQuery.formatDuration(duration));
            seekBar.setMax((int)duration);
            titleView.setText(song.title);
            artistView.setText(song.artist);
            ContentResolver contentResolver = context.getContentResolver();
            // the composer column holds the favorite flag
            Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.COMPOSER}, "_id = " + song.id, null, null);
            // The favorite icon changes only when the row exists; with zero rows the previous icon
            // stays, and the cursor is closed in both cases.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Column 1 is the composer from the projection; for example a value of "fav" shows
                // the filled icon, while null, "ok" or anything else shows the empty one.
                if(cursor.getCount() > 0 &&cursor.getColumnCount()>1 && cursor.getString(1) != null && cursor.getString(1).equals("fav"))
                {
                    favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                }
                else
                {
                    favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                }
                cursor.close();
            }
            else if (cursor != null)
            {
                cursor.close();
            }
            try
            {
                Glide.with(context.getApplicationContext())
                        .load(Uri.parse("content://media/external/audio/media/"
                                + song.id + "/albumart")).into(cdImage);
            } catch (Exception e) {
            }

        }
    }

    public class ThemeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            context.startActivity(new Intent(context,
                    BlackSettingThemActivity.class));
        }
    }

    public class PlaylistClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Shows the queue overlay held by the PlayQueueView given to setPlaylist, so playList
            // must be set before this click.
            playList.listLayout.setVisibility(View.VISIBLE);
        }
    }

    public class EqualizerClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View view) {
            context.startActivity(new Intent(context,
                    BlackEqualizerActivity.class));
        }
    }

    public class PlayModeListener implements View.OnClickListener
    {
        // cycles order -> loop -> single loop -> random -> order
        @Override
        public void onClick(View view)
        {
            // The preference is reread so the cycle follows the stored value; for example a stored
            // 2 writes 3, shows the random icon and toasts the random mode.
            playMode = prefs.getInt("playmodel", 0);
            if (playMode == 1)
            {
                prefsEditor.putInt("playmodel",2);
                modeButton.setBackgroundResource(R.drawable.play_one);
                Toast.makeText(context, context.getText( R.string.play_model_sigle_loop),Toast.LENGTH_SHORT).show();
            }
            else if (playMode == 2)
            {
                prefsEditor.putInt("playmodel", 3);
                modeButton.setBackgroundResource(R.drawable.play_random);
                Toast.makeText(context, context.getText( R.string.play_model_list_random),Toast.LENGTH_SHORT).show();
            }
            else if (playMode == 3)
            {
                prefsEditor.putInt("playmodel", 0);
                modeButton.setBackgroundResource(R.drawable.play_order);
                Toast.makeText(context, context.getText( R.string.play_model_list_order),Toast.LENGTH_SHORT).show();
            }
            else if (playMode == 0)
            {
                prefsEditor.putInt("playmodel",1);
                modeButton.setBackgroundResource(R.drawable.play_loop);
                Toast.makeText(context, context.getText( R.string.play_model_list_loop),Toast.LENGTH_SHORT).show();
            }
            // When the stored value is outside 0 to 3 nothing was put, so this commit leaves the
            // preference unchanged.
            prefsEditor.commit();
        }
    }

    public class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Programmatic setProgress calls from progressHandler and the skip listeners also
            // arrive here with fromUser false, and this check keeps them from seeking the player
            // back to where it already is.
            if (fromUser)
            {
                try
                {
                    if (playerService != null)
                    {
                        // seekTo can throw IllegalStateException when the player is not in a
                        // seekable state; the elapsed text is updated to the dragged position
                        // either way.
                        playerService.mediaPlayer.seekTo(progress);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                startTimeView.setText(SongQuery.formatDuration(progress));
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class PlayClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            // The static playing flag picks the action: pause when playing, otherwise resume or
            // start.
            if (BlackPlayerService.playing)
            {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
                playerService.pausePlayback();
            }
            else
            {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
                try
                {
                    if (playerService == null)
                    {
                        return;
                    }
                    // A loaded current song is resumed at currentIndex; otherwise a non-empty
                    // queue starts playback at that index, and an empty queue does nothing.
                    if (playerService.currentSong != null)
                    {
                        playerService.playOrResume(BlackPlayerService.currentIndex);
                    }
                    else if (playerService.songs.size() > 0)
                    {
                        playerService.playIndex(BlackPlayerService.currentIndex);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public class FavoriteClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
               // Cleared so the previous click's composer value is not carried into this update.
               values.clear();
            // The favorite state is read from currentSong.composer, not queried from MediaStore.
            // Each branch below writes both the MediaStore composer value and the composer of the
            // queue entry at currentIndex, so the next click takes the other branch.
            if(currentSong!=null && currentSong.composer!=null && currentSong.composer.equals("fav") )
            {
                values.put(MediaStore.Audio.Media.COMPOSER,"ok");
                resolver.update(audioUri, values,"_id="+currentSong.id, null);
                // Removal from the queue only happens for listType 5. Other lists just get the
                // entry's composer and the icon updated.
                if(playerService.songs!=null && playerService.songs.size()>0 && BlackPlayerService.currentIndex>=0 && BlackPlayerService.currentIndex <playerService.songs.size())
                {
                    songs  = playerService.songs;
                    songs.get(BlackPlayerService.currentIndex).composer = "ok";
                    favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                    if (playerService.listType == 5)
                    {
                        TrackInfo   song = null;
                        songs  = playerService.songs;
                        // With a single entry the song is kept before removal, because the queue
                        // is empty afterwards and the song is still needed for prepareSong below.
                        if (songs.size() == 1)
                          {
                             song = songs.get(0);
                          }
                       songs.remove(BlackPlayerService.currentIndex);
                        // The shared songs adapter and the queue view are refreshed because the
                        // service list just shrank in place.
                        RecyclerView.Adapter songAdapter = BlackPlayerSongsContorl.songAdapter;
                        if (songAdapter != null)
                        {
                            songAdapter.notifyDataSetChanged();
                        }
                        playList.setSongs(playerService.songs);
                        if (playerService.songs.size() > 0)
                        {
                            try
                            {
                                // The index is stepped back first so that, if skipToNext advances
                                // by one, it lands on the entry that slid into the removed slot;
                                // for example removing index 2 of 4 sets the index to 1, and one
                                // step forward is 2, the old index 3.
                                BlackPlayerService.currentIndex--;
                                playerService.skipToNext();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }else{
                            // When the list of type 5 empties, the screen is closed, the removed
                            // song is prepared, and the list of type 3 is loaded and played from
                            // index 0.
                            BlackActivity.instance.onBackPressed();
                            playerService.prepareSong(song);
                            songs = timeFormatter.querySongs(3, "", "");
                            playerService.setPlaylist(songs, 3, "", "");
                            playList.setSongs(playerService.songs);
                            BlackPlayerService.currentIndex = 0;
                            try
                            {
                                playerService.playIndex(BlackPlayerService.currentIndex);
                            }
                            catch (IllegalStateException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            else if ( currentSong!=null)
            {
                values.put(MediaStore.Audio.Media.COMPOSER,"fav");
                resolver.update(audioUri, values,"_id="+currentSong.id, null);
                // The MediaStore write above happens regardless; the queue entry and the icon are
                // updated only when the service holds a non-empty queue and currentIndex is below
                // its size.
                if(playerService!=null && playerService.songs!=null && playerService.songs.size()>0 && BlackPlayerService.currentIndex<playerService.songs.size())
                {
                    songs  = playerService.songs;
                    songs.get(BlackPlayerService.currentIndex).composer = "fav";
                    favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                }
            }
        }
    }

    public class NextClickListener implements View.OnClickListener
    {
        public void onClick(View v) {
            try {
                if (playerService != null)
                {
                    playerService.skipToNext();
                    // After the skip the progress display is reset to zero so the old track's
                    // position is not left showing.
                    seekBar.setProgress(0);
                    startTimeView.setText(SongQuery.formatDuration(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    public class PreviousClickListener implements View.OnClickListener
    {
        public void onClick(View v)
        {

            try
            {
                if (playerService != null)
                {
                    // Same reset as the next button, applied after moving to the previous track.
                    playerService.skipToPrevious();
                    seekBar.setProgress(0);
                    startTimeView.setText(SongQuery.formatDuration(0));
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
