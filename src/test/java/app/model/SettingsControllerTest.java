/*
 * Drives the main screen's settings rows through its SettingsController: the sleep timer, the
 * lock-screen switch and the rows that open the rate, skin, scan and equalizer screens. Time moves
 * only through SongMenuTest.idle, which advances the paused main looper, so timer countdowns run
 * without real waiting. Each test starts a fresh main screen with one song, and pickTimer opens
 * and confirms the sleep dialog. The rows write to the package-named private preferences, which
 * the test reads back.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.equalizer.BlackEqualizerActivity;
import brivador.blackmusicplayer.settings.BlackSettingPicActivity;
import brivador.blackmusicplayer.settings.BlackSettingScanActivity;
import brivador.musicplayer.blackmusicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The package-named private file, not the default preferences; the "cuttimer" and "screen"
     * flags are read from here.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    private BlackPlayerMainActivity activity;
    private SettingsController rows;

    @Before
    public void setUp() {
        // These are static service fields that outlive each test in the same JVM, so they are
        // reset first.
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        // One 200 s song gives the play button something to play.
        TestMediaStore.install().addSong("Alpha", "Ann", "One", 200000, null);
        activity = SongMenuTest.startMain(app);
        rows = activity.skinController;
    }

    /** Taps the sleep row and confirms h:m in its picker. */
    private void pickTimer(int hour, int minute) {
        rows.sleepLayout.performClick();
        // The click on the row creates timerDialog, so the cast is valid only after
        // performClick().
        SleepTimerDialog dialog = (SleepTimerDialog) rows.timerDialog;
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sleepTimerCountsDownStopsPlaybackAndClosesScreensAndTheRowCancelsIt() {
        // Playback must be running first so the timer's effect on it can be checked.
        activity.playControl.playButton.performClick();
        SongMenuTest.idle(10);
        assertTrue(BlackPlayerService.playing);

        pickTimer(0, 1);
        assertTrue(prefs.getBoolean("cuttimer", false));
        // A second tap on the row while a timer is set cancels it, shows the no-timer toast and
        // clears the flag.
        rows.sleepLayout.performClick();
        assertEquals(app.getString(R.string.notimer), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("cuttimer", true));
        // 61 s passes the one-minute mark, so playback still running proves the cancelled timer
        // never fired.
        SongMenuTest.idle(61000);
        assertTrue(BlackPlayerService.playing);
        assertFalse(activity.isFinishing());

        pickTimer(0, 1);
        SongMenuTest.idle(30000);
        assertEquals(View.VISIBLE, rows.sleepText.getVisibility());
        // The label shows the time left: 60 s set minus 30 s elapsed is 00:00:30.
        assertEquals("00:00:30", rows.sleepText.getText().toString());
        // 30 + 31 = 61 s passes the full minute, so the timer has fired: playback stops, the
        // player is released, notifications are cleared, the screen finishes and the service stops
        // itself.
        SongMenuTest.idle(31000);
        assertFalse(BlackPlayerService.playing);
        assertNull(activity.service.mediaPlayer);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity.service).isStoppedBySelf());
        assertFalse(prefs.getBoolean("cuttimer", true));
    }

    @Test
    public void aTimerSetOnAnotherMainScreenReplacesTheOneRunning() {
        // A second main screen gets its own SettingsController, whose timer must replace the first
        // screen's.
        BlackPlayerMainActivity other = Robolectric.buildActivity(BlackPlayerMainActivity.class).setup().get();
        SongMenuTest.idle(700);
        activity.playControl.playButton.performClick();
        SongMenuTest.idle(10);
        pickTimer(0, 1);
        rows = other.skinController;
        pickTimer(0, 2);
        // Both timers start at the same looper time: at 61 s the one-minute timer would already
        // have fired, so playing still shows it was replaced; at 121 s the two-minute timer has
        // fired.
        SongMenuTest.idle(61000);
        assertTrue(BlackPlayerService.playing);
        SongMenuTest.idle(60000);
        assertFalse(BlackPlayerService.playing);
    }

    /**
     * Explicit intents give their class name and implicit ones, like the store link, their data
     * string; with no activity started, intent is null and this throws NullPointerException.
     */
    private String next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void rowsFlipLockScreenRateAndOpenTheirScreens() {
        rows.lockScreenLayout.performClick();
        // The first tap turns the flag off, so it starts on or unset, and the second tap turns it
        // back on, each with its own toast.
        assertFalse(prefs.getBoolean("screen", true));
        assertEquals(app.getString(R.string.seting_screen_close), ShadowToast.getTextOfLatestToast());
        rows.lockScreenLayout.performClick();
        assertTrue(prefs.getBoolean("screen", false));
        assertEquals(app.getString(R.string.seting_screen_open), ShadowToast.getTextOfLatestToast());

        String store = "market://details?id=" + app.getPackageName();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Details";
        // Registers an activity that resolves the store VIEW intent, so the rate row finds a
        // target for it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), info);
        // Empties the queue of started activities so next() sees only what the following clicks
        // open.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        rows.rateLayout.performClick();
        assertEquals(store, next());
        rows.skinLayout.performClick();
        assertEquals(BlackSettingPicActivity.class.getName(), next());
        rows.scanLayout.performClick();
        assertEquals(BlackSettingScanActivity.class.getName(), next());
        rows.eqLayout.performClick();
        // The equalizer screen opens only after the looper is advanced, so 700 ms is idled before
        // checking.
        SongMenuTest.idle(700);
        assertEquals(BlackEqualizerActivity.class.getName(), next());
    }
}
