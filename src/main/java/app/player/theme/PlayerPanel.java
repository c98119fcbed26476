/*
 * Builds and drives a player screen inflated from one layout. It shows the track title and artist,
 * a spinning disc with album art and a swinging arm, a seek bar with times, and buttons for
 * play/pause, next, previous, play mode, favourite, equalizer, queue and settings. Setup needs
 * three steps in order: the constructor inflates the layout, setPlaylist finds the views and
 * builds the animations, and bindService stores the service, shows the track through updateSong
 * and attaches every listener. Playback position reaches the screen through updateProgress and a
 * Handler. Favourite state is kept in the media store row and in the service's song list, and the
 * play mode in the preference key playmodel.
 */
package app.player.theme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.widget.RelativeLayout;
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

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerPanel extends PlayerTheme {
    public Activity activity;

    public BlackPlayerService service;

    /**
     * cdRotateIn and cdRotateOut swing the arm image between its rest angle and its play angle;
     * cdRotation spins the disc background.
     */
    public RotateAnimation cdRotateIn, cdRotateOut;
    public Animation cdRotation;

    /**
     * Track length taken from the song in updateSong; it also becomes the seek bar's max.
     */
    public long duration;

    public PlayQueueView playlistView;

    public View rootView;

    /**
     * Mirrors the playmodel preference: 0 shows the order icon, 1 list loop, 2 single loop and 3
     * random.
     */
    public int playMode;
    public TextView titleText, artistText;

    public ImageView themeButton, cdImage, cdCursor, skinBackground;

    public ImageView equalizerButton, playlistButton;

    public SeekBar seekBar;

    public ImageView modeButton, playButton, nextButton, lastButton, favoriteButton;

    public TextView endTimeText, startTimeText;

    public RelativeLayout cdBackground;

    /**
     * The editor is opened once in the constructor and reused; each mode change is written with
     * commit.
     */
    public SharedPreferences.Editor prefsEditor;

    /**
     * resolver, mediaUri and values are set in setPlaylist and reused by the favourite listener on
     * each click.
     */
    public ContentResolver resolver;
    public Uri mediaUri;
    public ContentValues values;
    public SharedPreferences prefs;
    /**
     * The last track passed to updateSong; the favourite listener reads its id and composer value.
     */
    public TrackInfo currentSong;

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that built this
     * panel, so the views are touched there whichever thread calls updateProgress. msg.what
     * carries the position: a what of 61000 sets the start-time text from 61000 and the seek bar
     * progress to 61000.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startTimeText.setText(SongQuery.formatDuration((long) msg.what));
            seekBar.setProgress(msg.what);
        }
    };

    /**
     * Usually reassigned to the service's own list, after which any change made through it, such
     * as the removal in the favourite listener, changes the service's list as well.
     */
    public List<TrackInfo> playList = new ArrayList();
    public SongQuery formatter;

    public class EqualizerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayerPanel.this.activity.startActivity(new Intent(PlayerPanel.this.activity, BlackEqualizerActivity.class));
        }
    }

    public class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // values is shared across clicks, so columns from an earlier update are cleared first.
            PlayerPanel.this.values.clear();
            // The composer column of the media store holds the favourite flag
            if (PlayerPanel.this.currentSong == null || PlayerPanel.this.currentSong.composer == null || !PlayerPanel.this.currentSong.composer.equals("fav")) {
                // With no current song nothing is written, and the click has no effect.
                if (PlayerPanel.this.currentSong != null) {
                    PlayerPanel.this.values.put("composer", "fav");
                    // The media store row is updated first. The in-memory composer and the button
                    // change only when currentIndex is inside service.songs.
                    PlayerPanel.this.resolver.update(PlayerPanel.this.mediaUri, PlayerPanel.this.values, new StringBuilder("_id=").append(PlayerPanel.this.currentSong.id).toString(), null);
                    if (!(PlayerPanel.this.service == null || PlayerPanel.this.service.songs == null || PlayerPanel.this.service.songs.size() <= 0)) {
                        if (BlackPlayerService.currentIndex < PlayerPanel.this.service.songs.size()) {
                            PlayerPanel.this.playList = PlayerPanel.this.service.songs;
                            PlayerPanel.this.playList.get(BlackPlayerService.currentIndex).composer = "fav";
                            PlayerPanel.this.favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Reaching here means the current song is non-null and marked fav, so the click clears
            // the mark by writing ok.
            PlayerPanel.this.values.put("composer", "ok");
            PlayerPanel.this.resolver.update(PlayerPanel.this.mediaUri, PlayerPanel.this.values, new StringBuilder("_id=").append(PlayerPanel.this.currentSong.id).toString(), null);
            // The in-memory flag and the button change only when currentIndex points inside the
            // service list.
            if (PlayerPanel.this.service.songs != null && PlayerPanel.this.service.songs.size() > 0 && BlackPlayerService.currentIndex >= 0 && BlackPlayerService.currentIndex < PlayerPanel.this.service.songs.size()) {
                PlayerPanel.this.playList = PlayerPanel.this.service.songs;
                PlayerPanel.this.playList.get(BlackPlayerService.currentIndex).composer = "ok";
                PlayerPanel.this.favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                // Only list type 5 goes further; there, a track is taken out of the list once it
                // is no longer marked.
                if (PlayerPanel.this.service.listType != 5) {
                    return;
                }
                // When the list holds a single track, a reference to it is kept before removal so
                // it can be handed to prepareSong once the list is empty.
                TrackInfo song = null;
                PlayerPanel.this.playList = PlayerPanel.this.service.songs;
                if (PlayerPanel.this.playList.size() == 1) {
                    song = (TrackInfo) PlayerPanel.this.playList.get(0);
                }
                // playList is the service's list object, so this removes the track from the
                // service itself; the songs adapter and the queue view are then refreshed to the
                // shorter list.
                PlayerPanel.this.playList.remove(BlackPlayerService.currentIndex);
                if (BlackPlayerSongsContorl.songAdapter != null) {
                    BlackPlayerSongsContorl.songAdapter.notifyDataSetChanged();
                }
                PlayerPanel.this.playlistView.setSongs(PlayerPanel.this.service.songs);
                // With tracks left, skipToNext moves on to the song that took the removed one's place.
                if (PlayerPanel.this.service.songs.size() > 0) {
                    try {
                        // For example, with four tracks and currentIndex 2, removal leaves three
                        // tracks and currentIndex becomes 1 before skipToNext runs.
                        BlackPlayerService.currentIndex--;
                        PlayerPanel.this.service.skipToNext();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // The list is now empty. The activity handles a back press, the saved track is
                // prepared, and the service gets a fresh list from querySongs with type 3 and
                // empty filters, which plays from index 0.
                BlackActivity.instance.onBackPressed();
                PlayerPanel.this.service.prepareSong(song);
                PlayerPanel.this.playList = PlayerPanel.this.formatter.querySongs(3, "", "");
                PlayerPanel.this.service.setPlaylist(PlayerPanel.this.playList, 3, "", "");
                PlayerPanel.this.playlistView.setSongs(PlayerPanel.this.service.songs);
                // The static index is set to 0 to match the track that playIndex(0) starts.
                BlackPlayerService.currentIndex = 0;
                try {
                    PlayerPanel.this.service.playIndex(0);
                    return;
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    return;
                }
            }
        }
    }

    public class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (PlayerPanel.this.service != null) {
                    PlayerPanel.this.service.skipToNext();
                    // The bar and start time are zeroed at once instead of waiting for the next
                    // progress message.
                    PlayerPanel.this.seekBar.setProgress(0);
                    PlayerPanel.this.startTimeText.setText(SongQuery.formatDuration(0L));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class PlayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The saved mode is read again on each click, and the next value in the cycle 0, 1, 2,
            // 3 and back to 0 is written; a stored 2, for example, becomes 3 and shows the random
            // icon with its toast.
            PlayerPanel.this.playMode = PlayerPanel.this.prefs.getInt("playmodel", 0);
            if (PlayerPanel.this.playMode == 0) {
                PlayerPanel.this.prefsEditor.putInt("playmodel", 1);
                PlayerPanel.this.modeButton.setBackgroundResource(R.drawable.play_loop);
                Toast.makeText(PlayerPanel.this.activity, PlayerPanel.this.activity.getText(R.string.play_model_list_loop), Toast.LENGTH_SHORT).show();
            } else if (PlayerPanel.this.playMode == 1) {
                PlayerPanel.this.prefsEditor.putInt("playmodel", 2);
                PlayerPanel.this.modeButton.setBackgroundResource(R.drawable.play_one);
                Toast.makeText(PlayerPanel.this.activity, PlayerPanel.this.activity.getText(R.string.play_model_sigle_loop), Toast.LENGTH_SHORT).show();
            } else if (PlayerPanel.this.playMode == 2) {
                PlayerPanel.this.prefsEditor.putInt("playmodel", 3);
                PlayerPanel.this.modeButton.setBackgroundResource(R.drawable.play_random);
                Toast.makeText(PlayerPanel.this.activity, PlayerPanel.this.activity.getText(R.string.play_model_list_random), Toast.LENGTH_SHORT).show();
            } else if (PlayerPanel.this.playMode == 3) {
                PlayerPanel.this.prefsEditor.putInt("playmodel", 0);
                PlayerPanel.this.modeButton.setBackgroundResource(R.drawable.play_order);
                Toast.makeText(PlayerPanel.this.activity, PlayerPanel.this.activity.getText(R.string.play_model_list_order), Toast.LENGTH_SHORT).show();
            }
            // commit writes synchronously. A stored value outside 0 to 3 matches no branch, so
            // nothing changes.
            PlayerPanel.this.prefsEditor.commit();
        }
    }

    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The icon is switched before the service call, so it shows the state the click asks
            // for.
            if (BlackPlayerService.playing) {
                PlayerPanel.this.playButton.setBackgroundResource(R.drawable.play_btn_play);
                PlayerPanel.this.service.pausePlayback();
                return;
            }
            PlayerPanel.this.playButton.setBackgroundResource(R.drawable.play_btn_pause);
            try {
                // With a current song, the service plays or resumes at currentIndex. Without one,
                // playback starts at currentIndex only if the list has tracks; an empty list
                // leaves just the icon change.
                if (PlayerPanel.this.service != null) {
                    if (PlayerPanel.this.service.currentSong != null) {
                        PlayerPanel.this.service.playOrResume(BlackPlayerService.currentIndex);
                    } else if (PlayerPanel.this.service.songs.size() > 0) {
                        PlayerPanel.this.service.playIndex(BlackPlayerService.currentIndex);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class PlaylistClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayerPanel.this.playlistView.listLayout.setVisibility(View.VISIBLE);
        }
    }

    public class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek. Progress set by the handler reports fromUser false, so
            // it does not loop back into seekTo.
            if (fromUser) {
                try {
                    if (PlayerPanel.this.service != null) {
                        // progress is passed to seekTo unchanged, so the bar's scale, set from
                        // duration, must match the player's position units.
                        PlayerPanel.this.service.mediaPlayer.seekTo(progress);
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                PlayerPanel.this.startTimeText.setText(SongQuery.formatDuration((long) progress));
            }
        }
    }

    public class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayerPanel.this.activity.startActivity(new Intent(PlayerPanel.this.activity, BlackSettingThemActivity.class));
        }
    }

    public class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (PlayerPanel.this.service != null) {
                    // Steps to the previous track and resets the shown position to zero.
                    PlayerPanel.this.service.skipToPrevious();
                    PlayerPanel.this.seekBar.setProgress(0);
                    PlayerPanel.this.startTimeText.setText(SongQuery.formatDuration(0L));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateSong(TrackInfo song) {
        // The song is stored even before the views exist; everything else runs only after
        // setPlaylist has found cdImage.
        this.currentSong = song;
        if (this.cdImage != null) {
            // The button shows pause while the service reports playing, and play otherwise.
            if (BlackPlayerService.playing) {
                this.playButton.setBackgroundResource(R.drawable.play_btn_pause);
            } else {
                this.playButton.setBackgroundResource(R.drawable.play_btn_play);
            }
            // duration is the value used as the track length here, and the seek bar max is set
            // from it, so progress messages must use the same scale. For example, 215000 becomes
            // both the end-time text and the bar's max.
            this.duration = song.duration;
            this.endTimeText.setText(SongQuery.formatDuration(this.duration));
            this.seekBar.setMax((int) this.duration);
            this.titleText.setText(song.title);
            this.artistText.setText(song.artist);
            // Only the composer column is read alongside _id, so getString(1) below is that
            // column.
            Cursor c = this.activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "composer"}, new StringBuilder("_id = ").append(song.id).toString(), null, null);
            // A non-empty cursor is read from its first row. A null or empty cursor leaves the
            // favourite icon as it was.
            if (!(c == null || c.getCount() <= 0 || c == null || c.getCount() <= 0)) {
                c.moveToFirst();
                if (c == null || c.getCount() <= 0 || c.getColumnCount() <= 1) {
                    this.favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                } else {
                    // Only the exact value fav lights the button; null or any other value, ok
                    // included, shows it off.
                    String genre = c.getString(1);
                    if (genre == null || !genre.equals("fav")) {
                        this.favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                    } else {
                        this.favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                    }
                }
                // The cursor is closed on both the read path and the empty path.
                c.close();
            } else if (c != null) {
                c.close();
            }
            try {
                // The disc art is loaded from the media store path for the track id. Any exception
                // is swallowed so the animations below still start.
                Glide.with(this.activity.getApplicationContext()).load(Uri.parse(new StringBuilder("content://media/external/audio/media/").append(song.id).append("/albumart").toString())).into(this.cdImage);
            } catch (Exception e) {
            }
            // Both animations restart with each new track; bindService clears them again when
            // nothing is playing.
            this.cdBackground.startAnimation(this.cdRotation);
            this.cdCursor.startAnimation(this.cdRotateIn);
        }
    }

    public PlayerPanel(Activity context, SongQuery format, SharedPreferences pref) {
        this.activity = context;
        this.formatter = format;
        this.prefs = pref;
        this.prefsEditor = this.prefs.edit();
        // With no parent given, the layout is returned unattached and the root's layout params
        // from XML are not applied.
        this.rootView = LayoutInflater.from(this.activity).inflate(R.layout.player_theme0, null, true);
    }

    @Override
    public boolean isCompact() {
        return true;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public ImageView getImage() {
        return this.skinBackground;
    }

    @Override
    public void setPlaylist(PlayQueueView listview) {
        // Must run before bindService, because updateSong and the listener setup both use the
        // views and animations created here.
        this.playlistView = listview;
        this.resolver = this.activity.getContentResolver();
        this.mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        this.values = new ContentValues();
        // One linear interpolator is shared by the three animations, so the disc spins and the arm
        // swings at an even speed.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The arm swings from 0 to -22 degrees about a point at 85% of its width and half its
        // height, over 666 ms. fillAfter holds the end
        // angle until cdRotateOut swings it back.
        this.cdRotateIn = new RotateAnimation(0.0f, -22.0f, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.cdRotateIn.setDuration(666);
        this.cdRotateIn.setFillAfter(true);
        this.cdRotateIn.setInterpolator(linearInterpolator);
        this.cdRotation = AnimationUtils.loadAnimation(this.rootView.getContext(), R.anim.cdrotation);
        this.cdRotation.setInterpolator(linearInterpolator);
        // cdRotateOut mirrors cdRotateIn, going from -22 back to 0 degrees about the same pivot,
        // so the arm returns along the same path.
        this.cdRotateOut = new RotateAnimation(-22.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.cdRotateOut.setDuration(666);
        this.cdRotateOut.setFillAfter(true);
        this.cdRotateOut.setInterpolator(linearInterpolator);
        this.themeButton = (ImageView) this.rootView.findViewById(R.id.paly_them);
        this.cdImage = (ImageView) this.rootView.findViewById(R.id.paly_background_cd);
        this.cdCursor = (ImageView) this.rootView.findViewById(R.id.play_cusoor);
        this.cdBackground = (RelativeLayout) this.rootView.findViewById(R.id.paly_background);
        this.skinBackground = (ImageView) this.rootView.findViewById(R.id.play_skin_bg);
        this.titleText = (TextView) this.rootView.findViewById(R.id.paly_name);
        this.artistText = (TextView) this.rootView.findViewById(R.id.paly_artist);
        this.equalizerButton = (ImageView) this.rootView.findViewById(R.id.play_equalizer);
        this.playlistButton = (ImageView) this.rootView.findViewById(R.id.play_curlist);
        this.favoriteButton = (ImageView) this.rootView.findViewById(R.id.paly_favorite);
        this.modeButton = (ImageView) this.rootView.findViewById(R.id.paly_model);
        // Read once here; bindService picks the mode icon from this value.
        this.playMode = this.prefs.getInt("playmodel", 0);
        this.playButton = (ImageView) this.rootView.findViewById(R.id.paly_paly);
        this.nextButton = (ImageView) this.rootView.findViewById(R.id.paly_next);
        this.lastButton = (ImageView) this.rootView.findViewById(R.id.paly_last);
        this.endTimeText = (TextView) this.rootView.findViewById(R.id.paly_endtime);
        this.startTimeText = (TextView) this.rootView.findViewById(R.id.paly_starttime);
        this.seekBar = (SeekBar) this.rootView.findViewById(R.id.play_seekbar);
    }

    @Override
    public void updateProgress(long progress) {
        // Passing the value through a message lets any thread report progress; it travels as
        // msg.what, which is an int.
        this.progressHandler.sendEmptyMessage((int) progress);
    }

    @Override
    public void reset() {
        // Shows the play icon, stops the disc spin and swings the arm back to rest, where
        // fillAfter holds it.
        this.playButton.setBackgroundResource(R.drawable.play_btn_play);
        this.cdBackground.clearAnimation();
        this.cdCursor.startAnimation(this.cdRotateOut);
    }

    @Override
    public void bindService(BlackPlayerService service, TrackInfo song) {
        // Stored before the listeners are attached, since every playback listener calls into it.
        this.service = service;
        updateSong(song);
        // updateSong has just started both animations. When nothing is playing they are cleared,
        // so the disc stays still and the arm shows its unrotated pose.
        if (!BlackPlayerService.playing) {
            this.cdBackground.clearAnimation();
            this.cdCursor.clearAnimation();
        }
        // A value outside 0 to 3 keeps the icon the layout already has.
        if (this.playMode == 1) {
            this.modeButton.setBackgroundResource(R.drawable.play_loop);
        } else if (this.playMode == 0) {
            this.modeButton.setBackgroundResource(R.drawable.play_order);
        } else if (this.playMode == 3) {
            this.modeButton.setBackgroundResource(R.drawable.play_random);
        } else if (this.playMode == 2) {
            this.modeButton.setBackgroundResource(R.drawable.play_one);
        }
        // Listeners are attached only here, so taps before bindService do nothing; calling
        // bindService again replaces each listener with a new one.
        this.themeButton.setOnClickListener(new SettingsClickListener());
        this.playlistButton.setOnClickListener(new PlaylistClickListener());
        this.equalizerButton.setOnClickListener(new EqualizerClickListener());
        this.modeButton.setOnClickListener(new PlayModeClickListener());
        this.seekBar.setOnSeekBarChangeListener(new SeekListener());
        this.playButton.setOnClickListener(new PlayPauseClickListener());
        this.nextButton.setOnClickListener(new NextClickListener());
        this.lastButton.setOnClickListener(new PreviousClickListener());
        this.favoriteButton.setOnClickListener(new FavoriteClickListener());
    }
}
