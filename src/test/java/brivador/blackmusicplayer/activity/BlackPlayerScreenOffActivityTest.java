/*
 * Robolectric tests for the screen-off player screen. setUp resets the service's static playing
 * flag and index, installs two songs in a test media store, starts a bound service, hands it the
 * full song list and plays the first song, so every test begins with "Alpha" by "Ann" playing. The
 * tests check three things: a screen-off broadcast opens the activity only while the "screen"
 * preference allows it; the clock, date and song views show current values and the controls drive
 * the shared service; and back is ignored while a rightward slide finishes the screen after a
 * delay.
 */
package brivador.blackmusicplayer.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.ads.SongQuery;
import brivador.blackmusicplayer.view.SlidingLayout;
import brivador.musicplayer.blackmusicplayer.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.BoundService;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class BlackPlayerScreenOffActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BlackPlayerService service;

    @Before
    public void setUp() {
        // These fields are static, so they outlive a test; resetting them here keeps one test's
        // playing state or index from leaking into the next.
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        TestMediaStore store = TestMediaStore.install();
        store.addSong("Alpha", "Ann", "One", 200000, null);
        store.addSong("Bravo", "Bob", "Two", 180000, null);
        service = BoundService.start();
        // The assertions below depend on this list holding Alpha before Bravo, the order the songs
        // were added.
        service.setPlaylist(new SongQuery(app).querySongs(0, "", ""), 0, "", "");
        service.playIndex(0);
        // Posted work, such as starting playback, runs only when the test idles the main looper.
        idle(100);
    }

    @After
    public void tearDown() {
        // Cancels the service's timer after each test so its scheduled tasks stop.
        service.timer.cancel();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private BlackPlayerScreenOffActivity open() {
        // setup() takes the activity through create, start and resume; the idle after it lets work
        // posted during start-up, such as binding, finish.
        BlackPlayerScreenOffActivity activity =
                Robolectric.buildActivity(BlackPlayerScreenOffActivity.class).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void serviceOpensItWhenTheScreenGoesOffWhilePlaying() {
        // With the "screen" preference at its default, one broadcast must start this activity.
        // getNextStartedActivity also removes that intent from the queue.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        assertEquals(BlackPlayerScreenOffActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // commit() writes at once, so the receiver reads false on the next broadcast; because the
        // first intent was already taken, null proves nothing new was started.
        service.prefs.edit().putBoolean("screen", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showsClockDateAndSongAndItsControlsWork() {
        BlackPlayerScreenOffActivity activity = open();
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), activity.timeView.getText().toString());
        // Only the leading month-day is checked; whatever the view shows after it is not compared.
        assertTrue(activity.dateView.getText().toString()
                .startsWith(new SimpleDateFormat("MM-dd").format(new Date())));
        assertEquals("Alpha", activity.songView.getText().toString());
        assertEquals("Ann", activity.artistView.getText().toString());

        // setUp left the song playing, so the first click pauses and the second resumes, which the
        // static flag shows right away.
        activity.playView.performClick();
        assertFalse(BlackPlayerService.playing);
        activity.playView.performClick();
        assertTrue(BlackPlayerService.playing);
        // Next and previous post their work, so the looper idles before the views are read; the
        // two-song list goes Alpha, Bravo, Alpha.
        activity.findViewById(R.id.screen_song_next).performClick();
        idle(100);
        assertEquals("Bravo", activity.songView.getText().toString());
        assertEquals("Bob", activity.artistView.getText().toString());
        activity.findViewById(R.id.screen_song_last).performClick();
        idle(100);
        assertEquals("Alpha", activity.songView.getText().toString());
        // One click moves the stored "playmodel" from its default 0 to 1.
        activity.modelView.performClick();
        assertEquals(1, service.prefs.getInt("playmodel", 0));
    }

    @Test
    public void backIsSwallowedAndSlidingAwayCloses() {
        BlackPlayerScreenOffActivity activity = open();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SlidingLayout layout = activity.findViewById(R.id.sildingFinishLayout);
        long t = SystemClock.uptimeMillis();
        // Five x positions at a fixed y of 100 form a 270 px drag to the right: the first is DOWN,
        // the last UP and the middle three MOVE.
        float[] xs = {10, 60, 120, 200, 280};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events go straight to the layout's touch listener, not through view dispatch,
            // and all carry the same time t.
            shadowOf(layout).getOnTouchListener().onTouch(layout, MotionEvent.obtain(t, t, action, xs[i], 100, 0));
        }
        // The activity is not finishing when the drag ends; it finishes only after the looper runs
        // 500 ms more.
        assertFalse(activity.isFinishing());
        idle(500);
        assertTrue(activity.isFinishing());
    }
}
