/*
 * Counts down a sleep timer, showing the remaining time on the main screen at each tick. When time
 * runs out, it clears the "cuttimer" preference, pauses playback, releases the media player,
 * closes the activities registered with ActivityListenerHub and stops the service.
 */
package app.model;

import android.view.View;
import android.os.CountDownTimer;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import app.config.ActivityListenerHub;

public class SleepTimer extends CountDownTimer {
    public final BlackPlayerService service;

    public SleepTimer(BlackPlayerService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onFinish() {
        service.prefsEditor.putBoolean("cuttimer", false);
        service.prefsEditor.commit();
        // The notification is cancelled and foreground mode dropped only if playback was on; the
        // player release below happens in any case.
        if (BlackPlayerService.playing) {
            service.pausePlayback();
            if (service.notificationManager != null) {
                service.stopForeground(true);
                service.notificationManager.cancel(1);
            }
        }
        if (service.mediaPlayer != null) {
            service.mediaPlayer.stop();
            service.mediaPlayer.release();
            // Clearing the reference lets later code see that no player exists.
            service.mediaPlayer = null;
        }
        ActivityListenerHub.getInstance().finishAll();
        // Without a player the service ends once the closed screens unbind; the next start makes
        // a new one.
        service.stopSelf();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // While the main screen is active, callbackHolder must be a non-null SettingsController,
        // since the cast and the sleepText access below depend on it.
        BlackPlayerService.CallbackHolder callback = service.callbackHolder;
        // What the text shows depends on the pattern of the service's dateFormat applied to the
        // remaining milliseconds.
        String time = service.dateFormat.format(millisUntilFinished);
        // The main screen registers its SettingsController as callbackHolder.
        SettingsController mainCallback = (SettingsController) callback;
        // Show the remaining time while the main screen is active
        if (BlackPlayerMainActivity.active) {
            // Visibility changes only while the text is hidden, for example on the first tick
            // after the screen opens.
            if (mainCallback.sleepText.getVisibility() == View.GONE) {
                mainCallback.sleepText.setVisibility(View.VISIBLE);
            }
            mainCallback.sleepText.setText(time);
        }
    }
}
