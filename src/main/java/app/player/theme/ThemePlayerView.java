/*
 * Drives a full-size player screen inflated from one layout: it shows the current track's title,
 * artist, length and position, spins two wheel images and turns button taps into calls on the
 * bound BlackPlayerService. Calls must come in order: the constructor inflates the layout,
 * setPlaylist looks up the widgets and builds the animations, and bindService shows the track and
 * attaches the click and seek listeners. Favorite state is kept in the media store's COMPOSER
 * column and mirrored in TrackInfo.composer. The play mode is kept in shared preferences under
 * "playmodel".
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.activity.BlackPlayerSongsContorl;
import brivador.blackmusicplayer.equalizer.BlackEqualizerActivity;
import brivador.blackmusicplayer.settings.BlackSettingThemActivity;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import app.ads.SongQuery;
import app.model.TrackInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemePlayerView extends PlayerTheme {
    public TrackInfo currentSong;
    public long duration;
    public Animation rotationAnimation;
    public ImageView themeImage;
    public ImageView leftWheel, rightWheel;
    public RotateAnimation rotateForward, rotateBackward;
    public ImageView playButton, nextButton, lastButton, playlistButton, equalizerButton, favoriteButton, modeButton;
    public TextView nameText, artistText, endTimeText, startTimeText;
    public SeekBar seekBar;
    public View rootView;
    /**
     * Play mode code read from "playmodel"; by the icons chosen in bindService, 0 is order, 1
     * loop, 2 one song and 3 random.
     */
    public int playMode;

    public SongQuery playerHelper;
    public Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public BlackPlayerService service;
    /**
     * Working reference to a song list, set from service.songs or from playerHelper.querySongs in
     * the favorite listener.
     */
    public List<TrackInfo> playlist;
    public PlayQueueView playlistAdapter;

    public ContentResolver resolver;
    public Uri contentUri;
    /**
     * Reused for every COMPOSER update; the favorite listener clears it before each use so only
     * one column is written.
     */
    public ContentValues values;

    /**
     * A Handler built with no looper argument runs on the looper of the thread that constructs
     * this view, so progress posted from elsewhere is applied to the widgets there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The position rides in msg.what; for example updateProgress(65000) arrives as what =
            // 65000, which is formatted for the label and set as the seek bar progress.
            startTimeText.setText(SongQuery.formatDuration(msg.what));
            seekBar.setProgress(msg.what);
        }

    };

    /**
     * Only inflates the layout and opens a prefs editor; widget fields stay null until
     * setPlaylist, so updateSong skips its UI work and reset and bindService need setPlaylist to
     * have run first.
     */
    public ThemePlayerView(Context context, SongQuery helper, SharedPreferences prefs) {
        this.playlist = new ArrayList<>();
        this.context = context;
        this.playerHelper = helper;
        this.prefs = prefs;
        prefsEditor = prefs.edit();
        // Inflated with a null parent, so attachToRoot has no effect and the caller must add
        // getView() to its own hierarchy.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.player_theme2, null, true);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateSong(TrackInfo currentSong) {
        this.currentSong = currentSong;
        // leftWheel is set only by setPlaylist, so this check skips every widget update until the
        // widgets have been looked up; currentSong is stored either way.
        if (leftWheel != null) {

            // The icon follows the service's static playing flag, not any state kept here.
            if (BlackPlayerService.playing) {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
            } else {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
            }
            // The length is read from duration and also set as the seek bar maximum, so
            // updateProgress values must use the same unit.
            duration = currentSong.duration;
            endTimeText.setText(SongQuery.formatDuration(duration));
            // Narrowed to int because SeekBar takes an int maximum.
            seekBar.setMax((int) duration);

            nameText.setText(currentSong.title);
            artistText.setText(currentSong.artist);

            // The media row is matched by comparing _ID with currentSong.id. A favorite is
            // marked by the COMPOSER column holding "fav".
            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.COMPOSER}, MediaStore.Audio.Media._ID + " = " + currentSong.id, null, null);

            // A null or empty cursor leaves the favorite icon as it was; the cursor is closed on
            // both branches.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();

                // Any COMPOSER value other than exactly "fav", including null or "ok", shows the
                // not-favorite icon.
                if (c.getCount() > 0 && c.getColumnCount() > 1 && c.getString(1) != null && c.getString(1).equals("fav")) {
                    favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                } else {
                    favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                }

                c.close();

            } else if (c != null) {
                c.close();
            }

            // Both wheels share one Animation object, started again on each call, so the spin
            // restarts with each song update.
            leftWheel.startAnimation(rotationAnimation);
            rightWheel.startAnimation(rotationAnimation);
        }


    }

    @Override
    public void updateProgress(long duration) {
        // The position travels as the message's what code, so the long is narrowed to int; the
        // handler then updates the label and seek bar on its own thread.
        handler.sendEmptyMessage((int) duration);
    }

    @Override
    public void reset() {
        // Shows the play icon and stops both wheels; it reads widget fields, so setPlaylist must
        // have run.
        playButton.setBackgroundResource(R.drawable.play_btn_play);
        leftWheel.clearAnimation();
        rightWheel.clearAnimation();
    }

    @Override
    public void setPlaylist(PlayQueueView adapter) {
        // Besides keeping the adapter for the playlist button and the favorite listener, this
        // method does the one-time setup of the resolver, animations and widget fields.
        this.playlistAdapter = adapter;

		/* faver init */
        resolver = context.getContentResolver();
        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        values = new ContentValues();

		/* faver end */
        // init animation

        LinearInterpolator lin = new LinearInterpolator();

        // Turns from 0 to -22 degrees around a point at 85% of the view's width and half its
        // height over 666 ms; fillAfter keeps the final angle once it ends.
        rotateForward = new RotateAnimation(0, -22, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateForward.setDuration(666);
        rotateForward.setFillAfter(true);
        rotateForward.setInterpolator(lin);

        // The wheel spin started by updateSong; the linear interpolator keeps its speed even.
        rotationAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.cdrotation);
        rotationAnimation.setInterpolator(lin);

        // Mirror of rotateForward, turning from -22 back to 0 degrees around the same pivot.
        rotateBackward = new RotateAnimation(-22, 0, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateBackward.setDuration(666);
        rotateBackward.setFillAfter(true);
        rotateBackward.setInterpolator(lin);


        themeImage = (ImageView) rootView.findViewById(R.id.paly_them);

        leftWheel = (ImageView) rootView.findViewById(R.id.paly_theme2_wheel_left);
        rightWheel = (ImageView) rootView.findViewById(R.id.paly_theme2_wheel_riht);
        // These two are looked up into locals and not kept in fields.
        ImageView musicCover = (ImageView) rootView.findViewById(R.id.paly_theme2_front);
        ImageView playSkinBg = (ImageView) rootView.findViewById(R.id.play_skin_bg);

        nameText = (TextView) rootView.findViewById(R.id.paly_name);
        artistText = (TextView) rootView.findViewById(R.id.paly_artist);
        equalizerButton = (ImageView) rootView.findViewById(R.id.play_equalizer);
        playlistButton = (ImageView) rootView.findViewById(R.id.play_curlist);
        favoriteButton = (ImageView) rootView.findViewById(R.id.paly_favorite);
        modeButton = (ImageView) rootView.findViewById(R.id.paly_model);
        // Read once here for the icon set in bindService; the mode listener reads the stored value
        // again before each change.
        playMode = prefs.getInt("playmodel", 0);

        playButton = (ImageView) rootView.findViewById(R.id.paly_paly);
        nextButton = (ImageView) rootView.findViewById(R.id.paly_next);
        lastButton = (ImageView) rootView.findViewById(R.id.paly_last);
        endTimeText = (TextView) rootView.findViewById(R.id.paly_endtime);
        startTimeText = (TextView) rootView.findViewById(R.id.paly_starttime);
        seekBar = (SeekBar) rootView.findViewById(R.id.play_seekbar);
    }

    @Override
    public void bindService(BlackPlayerService service, TrackInfo song) {
        this.service = service;
        // With the widgets now in place, updateSong stores the song, refreshes every label and
        // starts the wheels; they are stopped right after when nothing is playing.
        updateSong(song);
        if (!BlackPlayerService.playing) {
            leftWheel.clearAnimation();
            rightWheel.clearAnimation();
        }

        // update by play mode
        if (playMode == 1) {
            modeButton.setBackgroundResource(R.drawable.play_loop);
        } else if (playMode == 0) {
            modeButton.setBackgroundResource(R.drawable.play_order);
        } else if (playMode == 3) {
            modeButton.setBackgroundResource(R.drawable.play_random);
        } else if (playMode == 2) {
            modeButton.setBackgroundResource(R.drawable.play_one);
        }

        // setOnClickListener replaces any earlier listener, so a repeated bindService swaps in new
        // instances rather than stacking them.
        themeImage.setOnClickListener(new SettingsClickListener());
        playlistButton.setOnClickListener(new PlaylistClickListener());
        equalizerButton.setOnClickListener(new EqualizerClickListener());
        modeButton.setOnClickListener(new PlayModeClickListener());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        playButton.setOnClickListener(new PlayPauseClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        lastButton.setOnClickListener(new PreviousClickListener());
        favoriteButton.setOnClickListener(new FavoriteClickListener());

    }

    public class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, BlackSettingThemActivity.class);
            context.startActivity(i);
        }
    }

    public class PlaylistClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows the queue panel through the adapter's listLayout, so setPlaylist must have
            // been given an adapter.
            playlistAdapter.listLayout.setVisibility(View.VISIBLE);
        }
    }

    public class EqualizerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, BlackEqualizerActivity.class);
            context.startActivity(i);
        }
    }

    public class PlayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Rereads the stored mode and advances it one step in the cycle 0, 1, 2, 3, then back
            // to 0; for example a stored 2 becomes 3 with the random icon and toast.
            playMode = prefs.getInt("playmodel", 0);
            if (playMode == 0) {
                prefsEditor.putInt("playmodel", 1);
                modeButton.setBackgroundResource(R.drawable.play_loop);
                Toast.makeText(context, context.getText(R.string.play_model_list_loop), Toast.LENGTH_SHORT).show();
            } else if (playMode == 1) {
                prefsEditor.putInt("playmodel", 2);
                modeButton.setBackgroundResource(R.drawable.play_one);
                Toast.makeText(context, context.getText(R.string.play_model_sigle_loop), Toast.LENGTH_SHORT).show();
            } else if (playMode == 2) {
                prefsEditor.putInt("playmodel", 3);
                modeButton.setBackgroundResource(R.drawable.play_random);
                Toast.makeText(context, context.getText(R.string.play_model_list_random), Toast.LENGTH_SHORT).show();
            } else if (playMode == 3) {
                prefsEditor.putInt("playmodel", 0);
                modeButton.setBackgroundResource(R.drawable.play_order);
                Toast.makeText(context, context.getText(R.string.play_model_list_order), Toast.LENGTH_SHORT).show();
            }
            // commit writes synchronously; if the stored value was outside 0 to 3 nothing was put,
            // so nothing changes.
            prefsEditor.commit();
        }
    }

    public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by the handler also fires this callback, so only user drags seek the
            // player and the playback position is not moved back by its own updates.
            if (fromUser) {
                try {
                    if (service != null) {
                        // The seek bar value goes straight to seekTo, so it must use the same unit
                        // as the track length set as the maximum; an IllegalStateException is
                        // printed and the label still updates.
                        service.mediaPlayer.seekTo(progress);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                ThemePlayerView.this.startTimeText.setText(SongQuery.formatDuration(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (BlackPlayerService.playing) {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
                service.pausePlayback();

            } else {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);

                try {
                    if (service == null)
                        return;
                    // With a current song, playOrResume is called at currentIndex; with none but a
                    // non-empty queue, the track at currentIndex is started; with an empty queue
                    // nothing plays.
                    if (service.currentSong != null) {
                        service.playOrResume(BlackPlayerService.currentIndex);
                    } else if (service.songs.size() > 0) {
                        service.playIndex(BlackPlayerService.currentIndex);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (service != null) {
                    service.skipToNext();
                    // Position widgets are cleared right away instead of waiting for the next
                    // progress update.
                    seekBar.setProgress(0);
                    startTimeText.setText(SongQuery.formatDuration(0));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (service != null) {
                    // Same flow as the next button, stepping back instead.
                    service.skipToPrevious();
                    seekBar.setProgress(0);
                    startTimeText.setText(SongQuery.formatDuration(0));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            values.clear();
            // The in-memory favorite flag lives in the composer field, mirroring the "fav" / "ok"
            // value written to COMPOSER.
            if (currentSong != null && currentSong.composer != null && currentSong.composer.equals("fav")) {
                // Unfavoriting writes "ok" to COMPOSER for the row whose _ID equals the song id.
                values.put(MediaStore.Audio.Media.COMPOSER, "ok");
                resolver.update(contentUri, values, MediaStore.Audio.Media._ID + "=" + currentSong.id, null);
                // The in-memory flag and icon change only when currentIndex is a valid position in
                // the service queue.
                if (service.songs != null && service.songs.size() > 0 && BlackPlayerService.currentIndex >= 0 && BlackPlayerService.currentIndex < service.songs.size()) {
                    playlist = service.songs;
                    playlist.get(BlackPlayerService.currentIndex).composer = "ok";
                    favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                    // list type 5 is the favorites list
                    if (service.listType == 5) {
                        playlist = service.songs;
                        TrackInfo tempSong = null;
                        // The last remaining song is saved before removal so it can be prepared
                        // once the list is empty.
                        if (playlist.size() == 1)
                            tempSong = playlist.get(0);
                        // playlist is the service's own list, so removing here shrinks the live
                        // queue; the song-list adapter and queue panel are then refreshed.
                        playlist.remove(BlackPlayerService.currentIndex);
                        if (BlackPlayerSongsContorl.songAdapter != null) {
                            BlackPlayerSongsContorl.songAdapter.notifyDataSetChanged();
                        }
                        playlistAdapter.setSongs(service.songs);
                        if (service.songs.size() > 0) {
                            try {
                                // Entries after the removed one shift down by one, so the index is
                                // stepped back before skipToNext to land on the song that now
                                // fills the removed slot.
                                BlackPlayerService.currentIndex--;
                                service.skipToNext();
                            } catch (IOException e) {
                                e.printStackTrace();

                            }

                        } else {
                            // With the favorites list now empty, the screen is closed, the saved
                            // song is prepared, and the queue is rebuilt from querySongs(3, "",
                            // "") and played from index 0.
                            BlackActivity.instance.onBackPressed();

                            service.prepareSong(tempSong);
                            playlist = playerHelper.querySongs(3, "", "");
                            service.setPlaylist(playlist, 3, "", "");
                            playlistAdapter.setSongs(service.songs);
                            BlackPlayerService.currentIndex = 0;
                            try {
                                service.playIndex(BlackPlayerService.currentIndex);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            } else if (currentSong != null) {
                // The icon and composer flag change only when the service has a queue and
                // currentIndex lies within it. The COMPOSER write happens regardless.
                values.put(MediaStore.Audio.Media.COMPOSER, "fav");
                resolver.update(contentUri, values, MediaStore.Audio.Media._ID + "=" + currentSong.id, null);
                if (service != null && service.songs != null && service.songs.size() > 0 && BlackPlayerService.currentIndex < service.songs.size()) {
                    playlist = service.songs;
                    playlist.get(BlackPlayerService.currentIndex).composer = "fav";
                    favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                }
            }
        }
    }

    @Override
    public boolean isCompact() {
        return false;
    }

}
