/*
 * Runs music playback in a bound Android service. Screens bind through LocalBinder, hand the
 * service a track list with setPlaylist, and call the play, skip and pause methods. Each song is
 * prepared asynchronously, and PreparedListener starts it, tells the registered listeners, stamps
 * the track's MediaStore row and refreshes the notification. When a song ends or fails,
 * onTrackCompleted picks the next index from the "playmodel" preference and calls playIndex.
 * Notification buttons and screen-off events come back as broadcasts to ControlReceiver, a timer
 * reports playback position to the main screen, and a ringing call pauses playback, all reading
 * and writing the static playing flag and currentIndex.
 */
package brivador.blackmusicplayer.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;

import app.config.ActivityListenerHub;
import app.model.EqualizerManager;
import app.model.MiniPlayerBar;
import app.model.TrackInfo;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.io.IOException;
import java.text.DateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BlackPlayerService extends Service {

  /**
   * Static, so one flag is shared by every instance in the process and outlives a single service
   * instance. It is set true only in onPrepared and playOrResume, and the receiver, timer task and
   * notification read it to choose between pause and play.
   */
  public static boolean playing;
  /**
   * Position of currentSong in songs. The value -1 means no song from the current list has been
   * picked yet, as right after setPlaylist.
   */
  public static int currentIndex = -1;
  public TrackInfo currentSong = null;

  public MediaPlayer mediaPlayer;

  public final IBinder binder = new LocalBinder();
  public List<TrackInfo> songs = null;

  /**
   * List kind passed to setPlaylist. The value 6 keeps both the list and the current track id out
   * of the saved preferences.
   */
  public int listType = 0;
  public String listKey;
  public String listKeyExtra;

  public SongListener songListener;
  public IndexListener indexListener;
  public ProgressListener progressListener;
  public CallbackHolder callbackHolder;
  public EqualizerManager playbackHelper;
  public ContentResolver contentResolver;
  public Uri mediaUri;
  public ContentValues mediaValues;
  public SharedPreferences.Editor prefsEditor;
  public SharedPreferences prefs;
  /**
   * Read from the "playmodel" preference before each completion or skip: 0 stops at the end of the
   * list, 1 wraps around and 3 picks a random index.
   */
  public int playMode;
  public CountDownTimer sleepTimer;
  public DateFormat dateFormat;

  public NotificationManager notificationManager;
  public RemoteViews notificationView;
  public Notification notification;
  public ScreenOffListener screenOffListener;
  public ScreenOffView screenOffView;
  public Timer timer;
  /**
   * A TimerTask can be scheduled only once, so onBind schedules it only when the timer is first
   * created.
   */
  public TimerTask progressTask = new ProgressTask();
  public PhoneStateListener callStateListener = new CallStateListener();

  /**
   * Every bind returns the same binder. The first bind also starts the progress timer, which runs
   * the task 20 ms later and then every 200 ms until onDestroy cancels it.
   */
  @Override public IBinder onBind(Intent intent) {
    if (timer == null) {
      timer = new Timer();
      timer.schedule(progressTask, 20L, 200L);
    }
    return binder;
  }

  @Override public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override public void onCreate() {
    super.onCreate();

    controlReceiver = new ControlReceiver();
    IntentFilter filter = new IntentFilter("playserviceaction");
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    registerReceiver(controlReceiver, filter);
    contentResolver = this.getApplicationContext().getContentResolver();
    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    mediaValues = new ContentValues();
    // Preferences named after the package hold the play mode, the saved list keys and the last
    // track id.
    prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
    prefsEditor = prefs.edit();
    // The completion and prepared listeners are attached only when the player is created here. The
    // close button nulls the player and stops the service, so a later start builds a new service
    // and a new player.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnCompletionListener(new CompletionListener());
      mediaPlayer.setOnPreparedListener(new PreparedListener());
    }
    mediaPlayer.setOnErrorListener(new ErrorListener());
    TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // Call-state changes go to CallStateListener, and onDestroy removes this registration.
    mgr.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    if (playbackHelper == null) {
      // The equalizer helper is given the player created above, once per service instance.
      playbackHelper = new EqualizerManager(prefs, this, mediaPlayer);
    }
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    return super.onStartCommand(intent, flags, startId);
  }

  public class CompletionListener implements MediaPlayer.OnCompletionListener {

    /**
     * On the natural end of a song, onTrackCompleted either moves on according to the play mode or
     * pauses at the end of the list.
     */
    @Override public void onCompletion(MediaPlayer mp) {
      try {
        onTrackCompleted();
      } catch (IOException io) {
        io.printStackTrace();
      }
    }
  }

  public class LocalBinder extends Binder {
    public BlackPlayerService getService() {
      return BlackPlayerService.this;
    }
  }

  public class PreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Every prepareAsync in this class ends here, so a prepared song always starts playing,
     * whether playIndex, playFirst or prepareSong loaded it.
     */
    @Override public void onPrepared(MediaPlayer mp) {

      mediaPlayer.start();
      playing = true;
      if (songListener != null) {
        songListener.onSongChanged(currentSong);
      }

      if (screenOffListener != null) {
        screenOffListener.onSongChanged(currentSong);
      }
      mediaValues.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis());
      try {
        // The row updated is the one whose _ID equals currentSong.id; any failure is
        // caught so playback is not interrupted.
        contentResolver.update(mediaUri, mediaValues,
            MediaStore.Audio.Media._ID + "=" + currentSong.id, null);
      } catch (Exception e) {
      }
      // Saves the track id as "curid" unless the list is type 6.
      if (listType != 6) {
        prefsEditor.putLong("curid", currentSong.id);
        prefsEditor.commit();
      }
      // Called after playing is set, so the notification shows the pause icon.
      updateNotification();
    }
  }

  //playback error

  public class ErrorListener implements MediaPlayer.OnErrorListener {

    @Override public boolean onError(MediaPlayer mp, int what, int extra) {
      // A failed player takes no call but reset(), so playing is cleared: the stop at the end of
      // the list then neither seeks nor pauses it, which would raise this error again.
      playing = false;
      try {
        onTrackCompleted();
      } catch (IOException e) {
        e.printStackTrace();
      }
      Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_SHORT)
          .show();

      // Handled here: returning false would make MediaPlayer also call the completion listener,
      // which would skip one more song.
      return true;
    }
  }

  /**
   * Replaces the list without touching the player, so the current song keeps playing. Because
   * currentIndex becomes -1, the next completion in mode 0 or 1 increments it to 0, the first
   * song.
   */
  public void setPlaylist(List<TrackInfo> pl, int type, String key, String extraKey) {
    listType = type;
    listKey = key;
    listKeyExtra = extraKey;
    songs = pl;
    currentIndex = -1;
    // Saves the list kind and both keys as "whatlist", "whatlistvalue" and "whatlistvalue1" unless
    // the type is 6; commit writes synchronously.
    if (listType != 6) {
      prefsEditor.putInt("whatlist", type);
      prefsEditor.putString("whatlistvalue", key);
      prefsEditor.putString("whatlistvalue1", extraKey);
      prefsEditor.commit();
    }
  }

  // play from start of list

  public void playFirst() throws IOException {
    // An empty or missing list leaves everything unchanged.
    if (songs != null && songs.size() > 0) {
      currentIndex = 0;
      currentSong = songs.get(0);
      mediaPlayer.reset();
      mediaPlayer.setDataSource(currentSong.path);
      // As in playIndex, onPrepared starts the first song once it is ready.
      mediaPlayer.prepareAsync();

      // Listeners hear of the song before it is prepared, so playing may still hold its previous
      // value at this point.
      if (songListener != null) {
        songListener.onSongChanged(currentSong);
      }
    }
  }

  /**
   * The notification's play button passes currentIndex, so this resumes from the paused position
   * whenever a song is loaded. With no song loaded it reaches playIndex(-1), which clamps to the
   * first song.
   */
  public void playOrResume(int index) throws IOException {
    if (currentIndex == index && currentSong != null) {
      playing = true;
      mediaPlayer.start();

      if (songListener != null) {
        songListener.onSongChanged(currentSong);
      }
      if (screenOffListener != null) {
        screenOffListener.onSongChanged(currentSong);
      }
      updateNotification();
    } else {
      playIndex(index);
    }
  }

  /**
   * Loads a single song outside the list logic and sets currentIndex to 0 whatever its position;
   * onPrepared starts it once it is ready. It then updates the main screen's mini player, which
   * BlackPlayerMainActivity.instance must already hold. If the path cannot be set, it shows the
   * error toast and leaves currentIndex unchanged.
   */
  public void prepareSong(TrackInfo song) {
    currentSong = song;
    mediaPlayer.reset();
    try {
      mediaPlayer.setDataSource(currentSong.path);
      mediaPlayer.prepareAsync();
      currentIndex = 0;
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_SHORT)
          .show();
    }
    MiniPlayerBar control = BlackPlayerMainActivity.instance.playControl;
    // The labels and album art are set only when the mini player has its views and is bound to the
    // service.
    if (song != null && control.nameView != null && control.service != null) {
      control.nameView.setText(song.title);
      control.artistView.setText(song.artist);
      if (control.cdBackground != null) {
        Glide.with(control.activity.getApplicationContext())
            .load(Uri.parse("content://media/external/audio/media/" + song.id + "/albumart"))
            .into(control.cdBackground);
      }
    }
    // Preparation has only been requested here, so playing still describes the previous song: the
    // disc spins and the pause icon shows only if something was already playing.
    if (control.cdRotation != null && playing) {
      control.cdLayout.startAnimation(control.cdRotation);
      control.playButton.setBackgroundResource(R.drawable.play_btn_pause);
    } else {
      control.cdLayout.clearAnimation();
      control.playButton.setBackgroundResource(R.drawable.play_btn_play);
    }
  }

  /**
   * Clamps index into the list before loading, so with five songs 7 becomes 4 and -1 becomes 0.
   * playing stays false until onPrepared, and the timer and receiver treat the player as stopped
   * during preparation.
   */
  public void playIndex(int index) {
    playing = false;
    // An empty or null list returns with playing cleared and the player untouched.
    if (songs == null || songs.size() <= 0) {
      return;
    }
    if (index >= songs.size()) {
      index = songs.size() - 1;
    }
    if (index < 0) {
      index = 0;
    }
    currentSong = songs.get(index);
    mediaPlayer.reset();
    try {
      mediaPlayer.setDataSource(currentSong.path);
      mediaPlayer.prepareAsync();
      // currentIndex changes only after setDataSource and prepareAsync succeed, so a bad path
      // leaves the old index in place.
      currentIndex = index;
    } catch (Exception e) {
      Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_SHORT)
          .show();
      // the screens show that nothing plays
      if (songListener != null) {
        songListener.onSongChanged(currentSong);
      }
      if (screenOffListener != null) {
        screenOffListener.onSongChanged(currentSong);
      }
    }
  }

  // manage song end

  public void onTrackCompleted() throws IOException {
    if (songs == null) {
      return;
    }
    playMode = prefs.getInt("playmodel", 0);
    // Math.random returns values below 1, so the cast gives 0 to size-1; with three songs, 0.99 ×
    // 3 gives index 2.
    if (playMode == 3) {
      // random
      currentIndex = (int) (Math.random() * songs.size());
      if (currentIndex > songs.size() - 1) {
        currentIndex = 0;
      }
    } else if (playMode == 1) {
      // repeat list
      currentIndex++;
      // Repeat-list wraps past the end: with four songs, index 3 becomes 4 and then 0.
      if (currentIndex > songs.size() - 1) {
        currentIndex = 0;
      }
    } else if (playMode == 0) {
      // normal
      currentIndex++;
      // In normal mode, finishing the last song sets currentIndex back onto it, rewinds the song
      // if the player still counts as playing, and pauses, so no new song is prepared. Example:
      // with four songs, index 3 becomes 4, is set back to 3, and playback stops.
      if (songs != null && currentIndex > songs.size() - 1) {
        currentIndex =  songs.size() - 1;
        if (playing)
          mediaPlayer.seekTo(0);
        pausePlayback();
        return;
        //reach end
      }
      if (currentIndex > songs.size() - 1) {
        currentIndex = 0;
      }
    }
    // Any play mode other than 0, 1 and 3 leaves currentIndex as it is, so the same song is
    // reloaded from its start.
    playIndex(currentIndex);
  }

  //skip forward

  public void skipToNext() throws IOException {
    // Every mode except 3 wraps around here, even normal mode, so with three songs index 2 goes to
    // 0.
    playMode = prefs.getInt("playmodel", 0);
    if (playMode == 3) {

      if (songs == null) {
        return;
      } else {
        // A random skip can land on the current index and reload the same song.
        currentIndex = (int) (Math.random() * songs.size());
      }
    } else {
      currentIndex++;
      if (songs == null) {
        return;
      }
      if (currentIndex > songs.size() - 1) {
        currentIndex = 0;
      }
    }
    playIndex(currentIndex);
  }

  //skip back

  public void skipToPrevious() throws IOException {
    // Stepping back from the first song wraps to the last: with five songs, index 0 becomes -1 and
    // then 4. Right after setPlaylist, -1 becomes -2 and likewise lands on the last song.
    playMode = prefs.getInt("playmodel", 0);
    if (playMode == 3) {
      if (songs == null) {
        return;
      }
      currentIndex = (int) (Math.random() * songs.size());
    } else {
      currentIndex--;
      if (currentIndex < 0) {
        // With no list the index stays negative, and playIndex returns at its empty-list check.
        if (songs != null) {
          currentIndex = songs.size() - 1;
        }
      }
    }

    playIndex(currentIndex);
  }

  //pause song

  public void pausePlayback() {
    // pause is called only while playing, because a player that cannot pause in its current state
    // moves to its error state. The flag is cleared either way.
    if (playing)
      mediaPlayer.pause();
    playing = false;
    if (songListener != null) {
      indexListener.onIndexChanged(currentIndex);
    }
    // screenOffView must be a BlackPlayerScreenOffActivity, since it is cast to one to reset its
    // play button and stop its spinning disc.
    if (screenOffView != null) {
      BlackPlayerScreenOffActivity activity = (BlackPlayerScreenOffActivity) screenOffView;
      activity.playView.setBackgroundResource(R.drawable.play_btn_play);
      activity.discView.clearAnimation();
    }
    updateNotification();
  }

  /**
   * Posts the player notification under id 1. When notification is null, it builds the full layout
   * with its buttons and returns. Otherwise it updates the kept RemoteViews and posts a simpler
   * notification built from them.
   */
  public void updateNotification() {
    if (notification == null) {

      // get notification handler
      notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      NotificationManager manager = (NotificationManager) getSystemService(
          NOTIFICATION_SERVICE);
      // Android 8 and later need a channel before posting; creating the same "default" channel
      // again on later calls is permitted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        manager.createNotificationChannel(new NotificationChannel("default",
            getResources().getString(R.string.app_name) + " is on",
            NotificationManager.IMPORTANCE_HIGH));
      }
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);

      notificationView =
          new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
      int resourceId = playing ? R.drawable.play_btn_pause : R.drawable.play_btn_play;
      notificationView.setImageViewResource(R.id.noti_song_play, resourceId);
      // With no current song, nothing is posted in this branch.
      if (currentSong != null) {
        notificationView.setTextViewText(R.id.noti_song_artist, currentSong.artist);
        notificationView.setTextViewText(R.id.noti_song_name, currentSong.title);
        notificationView.setViewVisibility(R.id.noti_song_bar, View.VISIBLE);

        Intent prevIntent = new Intent("playserviceaction");
        // The "clic" extra tells ControlReceiver which button was pressed: 1 is previous, 0 is
        // play or pause, 2 is next and 3 is close.
        prevIntent.putExtra("clic", 1);
        // Each button gets its own request code, 1 to 4. The four intents differ only in their
        // extras, which PendingIntent matching ignores, so with a shared code FLAG_UPDATE_CURRENT
        // would make every button send the last extra.
        PendingIntent prevPendingIntent =
            PendingIntent.getBroadcast(this, 1, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.noti_song_last, prevPendingIntent);

        Intent playIntent = new Intent("playserviceaction");
        playIntent.putExtra("clic", 0);
        PendingIntent playPendingIntent =
            PendingIntent.getBroadcast(this, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.noti_song_play, playPendingIntent);

        Intent nextIntent = new Intent("playserviceaction");
        nextIntent.putExtra("clic", 2);
        PendingIntent nextPendingIntent =
            PendingIntent.getBroadcast(this, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.noti_song_next, nextPendingIntent);

        // close

        Intent destroyIntent = new Intent("playserviceaction");
        destroyIntent.putExtra("clic", 3);
        PendingIntent destroypendingIntent =
            PendingIntent.getBroadcast(this, 4, destroyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.noti_song_delet, destroypendingIntent);

        mBuilder.setContent(notificationView);

        Intent resultIntent = new Intent(this, BlackActivity.class);

        // Tapping the notification body opens BlackActivity, and FLAG_CANCEL_CURRENT replaces any
        // earlier intent with request code 5.
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(this, 5, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setWhen(System.currentTimeMillis());
        // default priority
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // mark as ongoing
        mBuilder.setOngoing(true);
        mBuilder.setSmallIcon(R.drawable.icon);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          mBuilder.setChannelId("default");
        }

        // Posting again with id 1 replaces the previous player notification; close and onDestroy
        // cancel that same id.
        notificationManager.notify(1, mBuilder.build());
      }
      return;
    } else {
      if (notificationView == null) {
        notificationView =
            new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
      }
      try {
        // While playing, the song labels are refreshed along with the pause icon; when paused,
        // only the icon changes. A null currentSong throws here, and the empty catch leaves the
        // view as it was.
        if (playing) {
          notificationView.setImageViewResource(R.id.noti_song_play, R.drawable.play_btn_pause);
          notificationView.setTextViewText(R.id.noti_song_artist, currentSong.artist);
          notificationView.setTextViewText(R.id.noti_song_name, currentSong.title);
        } else {
          if (notificationView == null) {
            notificationView =
                new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
          }
          notificationView.setImageViewResource(R.id.noti_song_play, R.drawable.play_btn_play);
        }
      } catch (Exception e) {
      }
    }

    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, (String) null);
    mBuilder.setSmallIcon(R.drawable.ic_launcher);
    mBuilder.setContent(notificationView);
    Intent resultIntent = new Intent(this, BlackActivity.class);
    PendingIntent resultPendingIntent =
        PendingIntent.getActivity(this, 5, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    mBuilder.setContentIntent(resultPendingIntent);
    notification = mBuilder.build();
    notificationManager.notify(1, notification);
  }

  // pendingIntent

  public class ControlReceiver extends BroadcastReceiver {
    /**
     * The notification buttons arrive with action "playserviceaction", and a missing "clic" extra
     * counts as 0, play or pause.
     */
    @Override public void onReceive(Context context, Intent intent) {

      if (intent.getAction().equals("playserviceaction")) {
        int button = intent.getExtras().getInt("clic", 0);
        try {
          if (button == 2) {

            // if clic is next
            BlackPlayerService.this.skipToNext();
          } else if (button == 0) {

            // if clic is play or pause
            if (playing) {
              pausePlayback();
            } else {
              // Resumes the loaded song, or starts the first one when none is loaded.
              playOrResume(currentIndex);
            }
          } else if (button == 1) {

            BlackPlayerService.this.skipToPrevious();
          } else if (button == 3) {
            // Close pauses, releases and drops the player, removes the notification, and finishes
            // every screen registered with ActivityListenerHub.
            pausePlayback();
            mediaPlayer.release();
            mediaPlayer = null;

            stopForeground(true);
            notificationManager.cancel(1);
            ActivityListenerHub.getInstance().finishAll();
            // The player is gone, so the service ends once the finished screens unbind; the next
            // start creates a new one.
            stopSelf();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Turning the screen off opens BlackPlayerScreenOffActivity only while something plays and
      // the "screen" preference is on, which it is by default.
      if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF) && playing) {
        if(prefs.getBoolean("screen",true)) {
          Intent dialogIntent = new Intent(BlackPlayerService.this, BlackPlayerScreenOffActivity.class);
          // The context here is not an activity, so the new-task flag is required to start an
          // activity from it.
          dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getApplication().startActivity(dialogIntent);
        }
      }
    }
  }

  public ControlReceiver controlReceiver;

  /**
   * Implemented by screens that show the current song; it receives the track when a song starts or
   * fails to load.
   */
  public interface SongListener {
    void onSongChanged(TrackInfo song);
  }

  public interface IndexListener {
    void onIndexChanged(int position);
  }

  public interface ProgressListener {
  }

  public interface ScreenOffListener {
    void onSongChanged(TrackInfo song);
  }

  public interface CallbackHolder {
  }

  public interface ScreenOffView {
  }

  public class ProgressTask extends TimerTask {
    /**
     * Runs on the Timer's own thread, not the main thread. It reports the position in milliseconds
     * only while playing, and progressListener must be a BlackActivity because it is cast to one
     * to reach its player view.
     */
    @Override public void run() {
      if (playing && mediaPlayer != null && currentSong != null) {
        if (progressListener != null) {
          long current = mediaPlayer.getCurrentPosition();
          ((BlackActivity) progressListener).playerView.updateProgress(current);
        }
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // notificationManager is set only once updateNotification has run, so a service that never
    // posted skips the cancel.
    if (notificationManager != null) {
      stopForeground(true);
      notificationManager.cancel(1);
    }
    // What onCreate and onBind set up ends with the service; close has already released the player.
    unregisterReceiver(controlReceiver);
    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    if (timer != null) {
      timer.cancel();
    }
    // After the close button the player is already null, so it is not released a second time.
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
  }

  public class CallStateListener extends PhoneStateListener {
    @Override public void onCallStateChanged(int state, String ignored) {
      super.onCallStateChanged(state, ignored);
      switch (state) {
        // A ringing call pauses playback; nothing resumes it when the call ends, because the idle
        // state does nothing.
        case TelephonyManager.CALL_STATE_RINGING:
          if (mediaPlayer != null) {
            if (playing) {
              pausePlayback();
            }
          }
          break;
        case TelephonyManager.CALL_STATE_IDLE:
          break;
        default:
          break;
      }
    }
  }
}
