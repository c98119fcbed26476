/*
 * Runs the full-screen now-playing screen that appears over the lock screen, with song title,
 * artist, album art on a spinning disc, play/next/previous and play-mode buttons, and a clock and
 * date. onStart binds to BlackPlayerService and starts a one-second Timer and the shimmer; onStop
 * undoes all three, so the two must stay paired. Once connected, the activity registers itself on
 * the service as screenOffListener and screenOffView, and the service then calls onSongChanged to
 * refresh the views. The clock work is split across threads: ClockTask compares the time on the
 * timer thread and posts to clockHandler, which updates the text on the main thread.
 */
package brivador.blackmusicplayer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brivador.blackmusicplayer.view.SlidingLayout;
import brivador.musicplayer.blackmusicplayer.R;

import app.config.ActivityListenerHub;
import app.model.TrackInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BlackPlayerScreenOffActivity extends Activity implements BlackPlayerService.ScreenOffListener, BlackPlayerService.ScreenOffView {
    /**
     * Null until onServiceConnected runs; the button listeners use it without a check, so they
     * rely on the bind having finished first.
     */
    public BlackPlayerService service;
    public ImageView play_album_cd;
    public RelativeLayout discView;
    public Animation operatingAnim;
    public ImageView playView, modelView;
    public TextView artistView, songView, timeView, dateView;
    /**
     * Asset file names picked by the "myskin" preference, which must lie in 0–17 or the array
     * lookup in onCreate throws.
     */
    public String[] bgNames = {
            "bg1", "bg2", "bg3", "bg4", "bg5",
            "bg6", "bg7", "bg8", "bg9", "bg10",
            "bg11", "bg12", "bg13", "bg14", "bg15",
            "bg16", "bg17", "bg18"
    };
    public ShimmerFrameLayout shimmerFrameLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEdit;
    public int mode;
    public Calendar calendar;
    /**
     * lastMinute and lastHour hold the time last shown on screen; ClockTask compares the current
     * time against them to decide whether to repaint.
     */
    public int currentMinute, lastMinute, currentHour, lastHour;
    public Timer timer;
    public TimerTask task;
    public String strDay, strWeek, strMonth, strHour, strMinute;
    public Intent playIntent;
    public ServiceConnection connection = new ScreenOffServiceConnection();


    public class ScreenOffServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works because the service is in the same process and returns a
            // LocalBinder from onBind.
            BlackPlayerService.LocalBinder binder = (BlackPlayerService.LocalBinder) service;
            BlackPlayerScreenOffActivity.this.service = binder.getService();
            BlackPlayerScreenOffActivity.this.service.screenOffListener = BlackPlayerScreenOffActivity.this;
            BlackPlayerScreenOffActivity.this.service.screenOffView = BlackPlayerScreenOffActivity.this;
            // The playing flag is static on the service, so the icon can be set even if no song is
            // loaded.
            playView.setBackgroundResource(BlackPlayerService.playing ? R.drawable.play_btn_pause : R.drawable.play_btn_play);

            if (play_album_cd != null && BlackPlayerScreenOffActivity.this.service.currentSong != null) {
                Uri songArtUri = Uri.parse("content://media/external/audio/media/" + BlackPlayerScreenOffActivity.this.service.currentSong.id + "/albumart");
                Glide.with(getApplicationContext()).load(songArtUri).into(play_album_cd);
                songView.setText(BlackPlayerScreenOffActivity.this.service.currentSong.title);
                artistView.setText(BlackPlayerScreenOffActivity.this.service.currentSong.artist);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Cycles the "playmodel" preference 0→1→2→3→0 and shows the icon for the new mode: order,
     * loop, one, random. A stored value outside 0–3 changes neither the preference nor the icon.
     */
    public class PlayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mode = prefs.getInt("playmodel", 0);
            if (mode == 0) {
                prefsEdit.putInt("playmodel", 1);
                modelView.setBackgroundResource(R.drawable.play_loop);
            } else if (mode == 1) {
                prefsEdit.putInt("playmodel", 2);
                modelView.setBackgroundResource(R.drawable.play_one);
            } else if (mode == 2) {
                prefsEdit.putInt("playmodel", 3);
                modelView.setBackgroundResource(R.drawable.play_random);
            } else if (mode == 3) {
                prefsEdit.putInt("playmodel", 0);
                modelView.setBackgroundResource(R.drawable.play_order);
            }
            // commit writes synchronously, so onCreate on the next launch reads the new mode.
            prefsEdit.commit();
        }
    }

    public class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The icon is switched before the service call, so if playIndex or playOrResume throws
            // IOException the icon shows pause while nothing plays; the exception is only printed.
            if (BlackPlayerService.playing) {
                playView.setBackgroundResource(R.drawable.play_btn_play);
                service.pausePlayback();
            } else {
                playView.setBackgroundResource(R.drawable.play_btn_pause);
                try {
                    // With no song loaded yet, playback starts from the static currentIndex;
                    // otherwise the loaded song is resumed.
                    if (service.currentSong == null) {
                        service.playIndex(BlackPlayerService.currentIndex);
                    } else {
                        service.playOrResume(BlackPlayerService.currentIndex);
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
            // A failed skip is printed and the screen keeps its old song; the text changes only
            // when the service calls onSongChanged.
            try {
                service.skipToNext();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public class PrevClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                service.skipToPrevious();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sliding the layout away closes the activity; back is ignored, so this gesture is what
     * dismisses the screen.
     */
    public class SlidingFinishListener implements SlidingLayout.OnSlidingFinishListener {
        @Override
        public void onSlidingFinish() {
            finish();
        }
    }

    @Override
    public void onSongChanged(TrackInfo song) {
        songView.setText(song.title);
        artistView.setText(song.artist);
        // The icon shows whether the song plays: a song that can't be opened shows play. The disc
        // rotation is restarted.
        playView.setBackgroundResource(BlackPlayerService.playing ? R.drawable.play_btn_pause : R.drawable.play_btn_play);
        if (play_album_cd != null) {
            Uri songArtUri = Uri.parse("content://media/external/audio/media/" + song.id + "/albumart");
            Glide.with(getApplicationContext()).load(songArtUri).into(play_album_cd);
        }
        discView.startAnimation(operatingAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show above the lock screen and dismiss the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Resets the resource configuration to defaults (for example font scale 1) before the
        // layout inflates, so this screen ignores those user settings.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        setContentView(R.layout.activity_screen_off);

        ImageView background = findViewById(R.id.scerrn_bg);
        // Adds the activity to the shared list kept by ActivityListenerHub.
        ActivityListenerHub.getInstance().activities.add(this);

        play_album_cd = findViewById(R.id.paly_background_cd);
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.cdrotation);
        discView = findViewById(R.id.paly_background);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        // The linear interpolator keeps the disc turning at a steady speed with no ease at each
        // repeat; onSongChanged restarts this same animation.
        discView.startAnimation(operatingAnim);
        playIntent = new Intent(this, BlackPlayerService.class);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefsEdit = prefs.edit();

        RequestBuilder<Drawable> backgroundRequest = Glide.with(getApplicationContext()).load("file:///android_asset/" + bgNames[prefs.getInt("myskin", 0)] + ".jpg");
        backgroundRequest = backgroundRequest.centerCrop();
        backgroundRequest.into(background);

        songView = findViewById(R.id.screen_song_name);
        artistView = findViewById(R.id.screen_song_artist);

        timeView = findViewById(R.id.screen_time);
        dateView = findViewById(R.id.screen_date);

        modelView = findViewById(R.id.screen_song_model);

        // 设置播放模式
        mode = prefs.getInt("playmodel", 0);
        if (mode == 1) {
            modelView.setBackgroundResource(R.drawable.play_loop);
        } else if (mode == 0) {
            modelView.setBackgroundResource(R.drawable.play_order);
        } else if (mode == 3) {
            modelView.setBackgroundResource(R.drawable.play_random);
        } else if (mode == 2) {
            modelView.setBackgroundResource(R.drawable.play_one);
        }

        modelView.setOnClickListener(new PlayModeClickListener());
        playView = findViewById(R.id.screen_song_play);
        ImageView nextView = findViewById(R.id.screen_song_next);
        ImageView lastView = findViewById(R.id.screen_song_last);
        playView.setOnClickListener(new PlayClickListener());
        nextView.setOnClickListener(new NextClickListener());
        lastView.setOnClickListener(new PrevClickListener());

        // Calendar.MONTH counts from 0, so month + 1 is shown; March 7 gives month 2, shown as
        // "03-07" followed by the weekday.
        calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        lastMinute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        strHour = String.valueOf(hour);
        strMinute = String.valueOf(lastMinute);

        // Single digits are padded, so 9:05 shows as "09:05" rather than "9:5".
        if (strHour.length() == 1) {
            strHour = "0" + strHour;
        }

        if (strMinute.length() == 1) {
            strMinute = "0" + strMinute;
        }

        timeView.setText(strHour + ":" + strMinute);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        if (day == 1) {
            strWeek = getString(R.string.sunday);
        } else if (day == 2) {
            strWeek = getString(R.string.monday);
        } else if (day == 3) {
            strWeek = getString(R.string.tuseday);
        } else if (day == 4) {
            strWeek = getString(R.string.wednesday);
        } else if (day == 5) {
            strWeek = getString(R.string.thursday);
        } else if (day == 6) {
            strWeek = getString(R.string.friday);
        } else if (day == 7) {
            strWeek = getString(R.string.saturday);
        }

        strMonth = String.valueOf(month + 1);
        strDay = String.valueOf(date);

        if (strMonth.length() == 1)
            strMonth = "0" + strMonth;
        if (strDay.length() == 1)
            strDay = "0" + strDay;

        dateView.setText(strMonth + "-" + strDay + " " + strWeek);

        SlidingLayout mSlidingFinishLayout = findViewById(R.id.sildingFinishLayout);
        mSlidingFinishLayout.setOnSlidingFinishListener(new SlidingFinishListener());
        // The layout is given itself as touch view, so a drag anywhere on the screen can trigger
        // the slide-to-finish.
        mSlidingFinishLayout.setTouchView(mSlidingFinishLayout);

        shimmerFrameLayout = findViewById(R.id.screen_open_txt);
    }

    /**
     * Runs on the Timer's background thread and so cannot touch views; it only compares times and
     * posts a message when the minute or hour differs from what is shown.
     */
    public class ClockTask extends TimerTask {
        @Override
        public void run() {
            currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int minuteChange = currentMinute - lastMinute;
            int hourChange = currentHour - lastHour;
            if (minuteChange == 0 && hourChange == 0) {

            } else {
                clockHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Runs on the main thread and repaints the clock from the values ClockTask read, then saves
     * them as the shown time so the next tick posts only after another change.
     */
    public class ClockHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            lastMinute = currentMinute;
            lastHour = currentHour;

            strHour = String.valueOf(currentHour);
            strMinute = String.valueOf(lastMinute);

            if (strHour.length() == 1) {
                strHour = "0" + strHour;
            }

            if (strMinute.length() == 1) {
                strMinute = "0" + strMinute;
            }

            timeView.setText(strHour + ":" + strMinute);
            timeView.setText(strHour + ":" + strMinute);

        }

    }

    /**
     * Created while the activity is built on the main thread, so it is tied to the main looper and
     * its messages run where views may be changed.
     */
    public Handler clockHandler = new ClockHandler();

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Detaches the activity from the service so the service stops calling into this screen
        // once it is destroyed.
        if (service != null) {
            service.screenOffListener = null;
            service.screenOffView = null;
        }
    }

    @Override
    public void onBackPressed() {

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
        // BIND_AUTO_CREATE creates the service if it is not running; the connection fills in the
        // views once it is bound.
        bindService(playIntent, connection, Context.BIND_AUTO_CREATE);

        timer = null;
        task = null;
        timer = new Timer();
        task = new ClockTask();
        // A new Timer is made on each start because onStop cancels the old one, and a cancelled
        // Timer cannot schedule again; delay 0 checks the clock at once, then every 1000 ms.
        timer.schedule(task, 0, 1000);
        shimmerFrameLayout.startShimmer();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinds the connection bound in onStart, so each onStop matches one earlier onStart.
        unbindService(connection);

        if (timer != null) {
            timer.cancel();
            task.cancel();
            timer = null;
            task = null;
        }
        shimmerFrameLayout.stopShimmer();
    }

}
