/*
 * Binds the bottom mini player views of an activity and sends its button taps to
 * BlackPlayerService. The constructor looks up the views and attaches the listeners, but leaves
 * service null; until the owner assigns it, the play, next and previous buttons do nothing.
 * updateTrack refreshes title, artist and album art, then starts or stops the disc rotation and
 * swaps the play icon to match the service's static playing flag.
 */
package app.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.io.IOException;

public class MiniPlayerBar {
    public RelativeLayout cardLayout;
    public RelativeLayout cdLayout;
    public ImageView cdBackground;
    public TextView nameView;
    public TextView artistView;
    public ImageView playButton;
    public ImageView nextButton;
    public ImageView lastButton;

    public BlackPlayerService service;
    public Animation cdRotation;
    public Activity activity;

    public MiniPlayerBar(Activity activity) {
        this.activity = activity;
        cardLayout =  activity.findViewById(R.id.main_play_card);
        cdLayout = activity.findViewById(R.id.main_play_cd);
        cdBackground = activity.findViewById(R.id.main_background_cd);
        nameView = activity.findViewById(R.id.main_botoom_name);
        artistView = activity.findViewById(R.id.main_botoom_artist);
        playButton = activity.findViewById(R.id.main_botoom_play);
        nextButton = activity.findViewById(R.id.main_botoom_next);
        lastButton = activity.findViewById(R.id.main_botoom_last);
        // If loading the animation throws, cdRotation stays null, and updateTrack then always
        // clears the animation and shows the play icon.
        try {
            cdRotation = AnimationUtils.loadAnimation(activity, R.anim.cdrotation);
            // A linear interpolator keeps the rotation speed constant.
            LinearInterpolator interpolator = new LinearInterpolator();
            cdRotation.setInterpolator(interpolator);
        } catch (Exception e) {
        }
        cardLayout.setOnClickListener(new OpenPlayerListener());
        playButton.setOnClickListener(new PlayPauseListener());
        nextButton.setOnClickListener(new NextListener());
        lastButton.setOnClickListener(new PreviousListener());
    }
    public class OpenPlayerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(activity, BlackActivity.class);
            activity.startActivity(i);
        }
    }

    public class PlayPauseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The bar pauses only when a service exists and playback is on; otherwise it takes one
            // of the three start paths below.
            if (service != null && BlackPlayerService.playing) {
                service.pausePlayback();
            } else {
                try {
                    // The missing-song check runs first, so it takes precedence even when
                    // currentIndex is -1.
                    if (service != null && service.currentSong == null) {
                        service.playIndex(BlackPlayerService.currentIndex);
                    } else if (service != null && BlackPlayerService.currentIndex == -1) {
                        service.playOrResume(0);
                    } else {
                        if (service != null) {
                            service.playOrResume(BlackPlayerService.currentIndex);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public class NextListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (service != null)
                    service.skipToNext();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public class PreviousListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (service != null)
                    service.skipToPrevious();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text and art change only when song is non-null, nameView exists, a service is set and its
     * song list is non-empty; the play state below is updated in every case.
     */
    public void updateTrack(TrackInfo song) {
        if (song != null) {
            if (nameView != null &&
                    service != null && service.songs.size() > 0) {
                nameView.setText(song.title);
                artistView.setText(song.artist);
                if (cdBackground != null) {
                    Uri uri = Uri.parse("content://media/external/audio/media/" +
                            song.id + "/" + "albumart");
                    Glide.with(activity.getApplicationContext()).load(uri).into(cdBackground);
                }
            }
        }
        // The pause icon shows while playing, and the play icon otherwise.
        if (cdRotation != null && BlackPlayerService.playing) {
            cdLayout.startAnimation(cdRotation);
            playButton.setBackgroundResource(R.drawable.play_btn_pause);
        } else {
            cdLayout.clearAnimation();
            playButton.setBackgroundResource(R.drawable.play_btn_play);
        }
    }
}
