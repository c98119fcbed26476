/*
 * Extends the time picker so that its OK and Cancel buttons start or clear the player service's
 * sleep timer. It uses the hour and minute recorded by the controller's time listener.
 */
package app.model;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import brivador.blackmusicplayer.activity.BlackPlayerService;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class SleepTimerDialog extends TimePickerDialog {
    public final SettingsController controller;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The superclass handling runs first because on OK it calls the time-set listener, which
        // writes the picked hour and minute into the controller before they are read below.
        super.onClick(dialog, which);
        SimpleDateFormat format;
        if (which == BUTTON_POSITIVE) {
            // A timer already counting down is replaced by the new one, or cleared by 0:00.
            if (this.controller.playerService.sleepTimer != null) {
                this.controller.playerService.sleepTimer.cancel();
            }
            if (this.controller.hour == 0 && this.controller.minute == 0) {
                this.controller.timerDurationMillis = 0;
                this.controller.timerActive = false;
            } else {
                this.controller.timerActive = true;
                // Hours and minutes become milliseconds: 1:30 gives (60 + 30) × 60000 = 5,400,000
                // ms.
                this.controller.timerDurationMillis = ((long) ((this.controller.hour * 60) + this.controller.minute)) * 60000;
            }
            if (this.controller.timerDialog != null && this.controller.timerDialog.isShowing()) {
                this.controller.timerDialog.dismiss();
            }
            if (this.controller.timerActive) {
                BlackPlayerService service = this.controller.playerService;
                long duration = this.controller.timerDurationMillis;
                format = new SimpleDateFormat("HH:mm:ss");
                service.dateFormat = format;
                // Formatting in GMT shows a millisecond count as elapsed time, so 5,400,000
                // appears as 01:30:00 and is not shifted by the local zone offset.
                service.dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                service.sleepTimer = null;
                service.sleepTimer = new SleepTimer(service, duration, 1000);
                service.sleepTimer.start();
                // Stored so the sleep row still cancels the timer after the main screen is rebuilt.
                service.prefsEditor.putBoolean("cuttimer", true);
                service.prefsEditor.commit();
                return;
            }
            return;
        } else if (which == BUTTON_NEGATIVE) {
            // Cancel discards the picked time and marks the controller as having no active timer.
            // It also drops the dialog reference so the next click builds a new dialog.
            this.controller.hour = 0;
            this.controller.minute = 0;
            if (this.controller.timerDialog != null && this.controller.timerDialog.isShowing()) {
                this.controller.timerDialog.dismiss();
            }
            this.controller.timerDialog = null;
            this.controller.timerActive = false;
        }
    }

    public SleepTimerDialog(SettingsController c, Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        this.controller = c;
    }
}
