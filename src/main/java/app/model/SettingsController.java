/*
 * Wires up the settings rows of the main screen: the constructor looks up each row view and
 * attaches one inner listener class per row. The skin, scan and rate rows open other activities or
 * the store page, the equalizer row passes control to the songs control, and the lock-screen row
 * flips a stored boolean. The sleep row works together with SleepTimerDialog. The time listener
 * writes hour and minute into this controller, the dialog reads them back to start a timer on
 * playerService, and timerActive records whether the next click should cancel instead.
 * playerService must be set before the sleep row is clicked, because it is used without a null
 * check.
 */
package app.model;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.activity.BlackPlayerSongsContorl;
import brivador.blackmusicplayer.settings.BlackSettingPicActivity;
import brivador.blackmusicplayer.settings.BlackSettingScanActivity;
import brivador.musicplayer.blackmusicplayer.R;

import app.ads.SongQuery;
import app.intro.BackgroundColorCycler;

public class SettingsController implements BlackPlayerService.CallbackHolder {
    /**
     * Restored from cuttimer at construction and changed by the sleep row and by SleepTimerDialog.
     * When true, the next sleep-row click cancels the timer instead of opening the picker.
     */
    public boolean timerActive;
    /**
     * Picked hour and minute, written by TimeSetListener and reset to 0 when the dialog is
     * cancelled.
     */
    public int hour;
    public int minute;
    public BlackPlayerService playerService;
    public View rootView;
    public TimePickerDialog timerDialog;
    public BlackPlayerSongsContorl songsControl;
    /**
     * Computed by SleepTimerDialog from hour and minute; it is 0 when the picked time is 0:00.
     */
    public long timerDurationMillis;
    public BackgroundColorCycler skinManager;
    public Activity activity;
    public RelativeLayout rateLayout;
    public LinearLayout eqLayout;
    public LinearLayout sleepLayout;
    public TextView sleepText;
    public LinearLayout scanLayout;
    public LinearLayout lockScreenLayout;
    public RelativeLayout skinLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ImageView backgroundView;
    /**
     * Any message posted here reapplies the skin, and its contents are ignored. The no-argument
     * Handler binds to the creating thread's Looper, so the controller must be built on a thread
     * that has one, normally the main thread.
     */
    public Handler handler = new RefreshHandler();

    public class RefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SettingsController.this.skinManager.applySkin();
        }
    }

    public class SleepTimerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // A click while a timer is running clears the flag in memory and in the service's
            // preferences, then cancels the service timer and drops it.
            if (SettingsController.this.timerActive) {
                SettingsController.this.timerActive = false;
                // commit writes synchronously, so the stored flag is already false if the screen
                // is rebuilt straight after.
                SettingsController.this.playerService.prefsEditor.putBoolean("cuttimer", false);
                SettingsController.this.playerService.prefsEditor.commit();
                SettingsController.this.sleepText.setText(R.string.seting_sleep);
                BlackPlayerService service = SettingsController.this.playerService;
                if (service.sleepTimer != null) {
                    service.sleepTimer.cancel();
                    service.sleepTimer = null;
                }
                Toast.makeText(SettingsController.this.activity, SettingsController.this.activity.getString(R.string.notimer), Toast.LENGTH_SHORT).show();
                return;
            }
            // Opens a 24-hour picker that starts at 0:00. The new TimeSetListener stores the
            // picked time so SleepTimerDialog can read it when OK is pressed.
            SettingsController.this.timerDialog = new SleepTimerDialog(SettingsController.this, SettingsController.this.activity, new TimeSetListener(), 0, 0, true);
            // Touches outside the dialog do not dismiss it, so it closes through its buttons,
            // where SleepTimerDialog updates the timer state.
            SettingsController.this.timerDialog.setCanceledOnTouchOutside(false);
            SettingsController.this.timerDialog.setTitle(SettingsController.this.activity.getString(R.string.settimer));
            SettingsController.this.timerDialog.show();
        }
    }

    public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        /**
         * TimePickerDialog calls this during its OK handling, before SleepTimerDialog reads these
         * fields, so the values stored here are the ones the timer uses.
         */
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SettingsController.this.hour = hourOfDay;
            SettingsController.this.minute = minute;
        }
    }

    public class SkinClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SettingsController.this.activity.startActivity(new Intent(SettingsController.this.activity, BlackSettingPicActivity.class));
        }
    }

    public class EqualizerClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SettingsController.this.songsControl.launchActivityDelayed(1);
        }
    }

    public class ScanClickListener implements View.OnClickListener {
        public void onClick(View view) {
            SettingsController.this.activity.startActivity(new Intent(SettingsController.this.activity, BlackSettingScanActivity.class));
        }
    }

    public class RateClickListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + SettingsController.this.activity.getPackageName()));
            // If no app handles market: links, resolveActivity returns null and the click does
            // nothing, rather than throwing ActivityNotFoundException.
            if (intent.resolveActivity(SettingsController.this.activity.getPackageManager()) != null) {
                SettingsController.this.activity.startActivity(intent);
            }
        }
    }

    public class ScreenToggleListener implements View.OnClickListener {
        public void onClick(View view) {
            // The flag defaults to true when it was never stored, so the first click turns it off.
            // Each click stores the opposite value and shows a matching toast.
            if (SettingsController.this.prefs.getBoolean("screen", true)) {
                SettingsController.this.prefsEditor.putBoolean("screen", false);
                SettingsController.this.prefsEditor.commit();
                Activity context = SettingsController.this.activity;
                Activity activity = SettingsController.this.activity;
                Toast.makeText(context, activity.getText(R.string.seting_screen_close), Toast.LENGTH_SHORT).show();
                return;
            }
            SettingsController.this.prefsEditor.putBoolean("screen", true);
            SettingsController.this.prefsEditor.commit();
            Activity context = SettingsController.this.activity;
            Activity activity = SettingsController.this.activity;
            Toast.makeText(context, activity.getText(R.string.seting_screen_open), Toast.LENGTH_SHORT).show();
        }
    }

    public SettingsController(Activity activity, SongQuery songQuery, SharedPreferences pref, View rootView, BlackPlayerSongsContorl songsControl) {
        this.activity = activity;
        this.prefs = pref;
        this.prefsEditor = this.prefs.edit();
        this.rootView = rootView;
        this.songsControl = songsControl;
        // Looked up in the whole activity window, while the row views below are looked up only
        // inside rootView.
        this.backgroundView = (ImageView) this.activity.findViewById(R.id.main_bg);
        this.rateLayout = (RelativeLayout) this.rootView.findViewById(R.id.main_rate);
        this.eqLayout = (LinearLayout) this.rootView.findViewById(R.id.main_eq);
        this.sleepLayout = (LinearLayout) this.rootView.findViewById(R.id.main_sleep);
        this.sleepText = (TextView) this.rootView.findViewById(R.id.main_sleep_tv);
        this.scanLayout = (LinearLayout) this.rootView.findViewById(R.id.main_scaning);
        this.lockScreenLayout = (LinearLayout) this.rootView.findViewById(R.id.main_loackscreen);
        this.skinLayout = (RelativeLayout) this.rootView.findViewById(R.id.main_skin_rl);
        // Reading the stored flag lets a sleep-row click after the screen is rebuilt cancel a
        // timer that is still running.
        this.timerActive = this.prefs.getBoolean("cuttimer", false);
        this.prefs.getBoolean("O60", true);
        this.prefs.getBoolean("screen", true);
        // Created before the listeners are attached, so RefreshHandler and any later click find
        // the skin manager already set.
        this.skinManager = new BackgroundColorCycler(this.backgroundView, this.activity, this.prefs);
        this.skinLayout.setOnClickListener(new SkinClickListener());
        this.rateLayout.setOnClickListener(new RateClickListener());
        this.scanLayout.setOnClickListener(new ScanClickListener());
        this.eqLayout.setOnClickListener(new EqualizerClickListener());
        this.lockScreenLayout.setOnClickListener(new ScreenToggleListener());
        this.sleepLayout.setOnClickListener(new SleepTimerClickListener());
    }
}
