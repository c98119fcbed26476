/*
 * Robolectric tests for the playback service, built directly with buildService rather than bound,
 * over three songs whose list is set but not played until a test calls playAt. Tests drive track
 * completion, playback errors, skips, the phone's call state and the notification's buttons. They
 * then read the static currentIndex and playing flags, the current song, the shadow media player,
 * the notification and the stored preferences. playMode writes "playmodel" into the app's named
 * preferences, and the next completion or skip follows it. After the last song, 0 stops, 1 wraps
 * to the first, 2 replays the current song and 3 picks an index in range.
 */
package brivador.blackmusicplayer.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.SongQuery;
import app.config.ActivityListenerHub;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class BlackPlayerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BlackPlayerService service;
    private SongQuery query;

    @Before
    public void setUp() {
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        TestMediaStore store = TestMediaStore.install();
        store.addSong("Alpha", "Ann", "One", 200000, null);
        store.addSong("Bravo", "Bob", "Two", 180000, null);
        store.addSong("Charlie", "Cid", "Three", 190000, null);
        service = Robolectric.buildService(BlackPlayerService.class).create().get();
        query = new SongQuery(app);
        service.setPlaylist(query.querySongs(0, "", ""), 0, "", "");
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void playAt(int index) {
        service.playIndex(index);
        // The 10 ms idle lets the posted prepare and start run before the test looks at the
        // player.
        idle(10);
    }

    private void playMode(int mode) {
        // commit() writes at once, so the service's next decision sees the new mode.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("playmodel", mode).commit();
    }

    @Test
    public void finishedSongMovesOnAndEachPlayStampsTheRecentList() {
        playAt(0);
        assertTrue(service.mediaPlayer.isPlaying());
        // Idling 200000 ms, Alpha's stored duration, lets the shadow player reach the end of the
        // track, and the service moves on to Bravo.
        idle(200000);
        assertEquals(1, BlackPlayerService.currentIndex);
        assertEquals("Bravo", service.currentSong.title);
        assertTrue(BlackPlayerService.playing);
        // The query with first argument 3 returns the songs played so far, newest first: Bravo,
        // then Alpha.
        assertEquals("Bravo", query.querySongs(3, "", "").get(0).title);
        assertEquals("Alpha", query.querySongs(3, "", "").get(1).title);
    }

    @Test
    public void playModelDecidesWhatFollowsTheLastSong() throws Exception {
        // No mode is stored yet. Completing the last song, index 2, stays on 2 and stops playback.
        playAt(2);
        service.onTrackCompleted();
        idle(10);
        assertEquals(2, BlackPlayerService.currentIndex);
        assertFalse(BlackPlayerService.playing);

        // Mode 1 wraps from index 2 to 0 and keeps playing.
        playMode(1);
        service.onTrackCompleted();
        idle(10);
        assertEquals(0, BlackPlayerService.currentIndex);
        assertTrue(BlackPlayerService.playing);

        // Mode 2 replays the current song, so index 0 and Alpha stay.
        playMode(2);
        service.onTrackCompleted();
        idle(10);
        assertEquals(0, BlackPlayerService.currentIndex);
        assertEquals("Alpha", service.currentSong.title);

        playMode(3);
        // The choice in mode 3 is not fixed, so ten completions are each checked only to stay
        // within 0 to 2.
        for (int i = 0; i < 10; i++) {
            service.onTrackCompleted();
            idle(10);
            assertTrue(BlackPlayerService.currentIndex >= 0 && BlackPlayerService.currentIndex < 3);
        }
    }

    @Test
    public void playbackErrorSkipsOnlyTheFailedSong() {
        playMode(1);
        playAt(0);
        // A simulated playback error in mode 1 moves on to the next song, Bravo, rather than
        // stopping.
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(10);
        assertEquals("Bravo", service.currentSong.title);
    }

    @Test
    public void errorOnTheLastSongInOrderStopsThereWithOneToast() {
        playAt(2);
        // EMULATE makes calls made in a wrong player state behave as on a device instead of being
        // ignored. Running 20 tasks one at a time then plays out any chain of follow-up errors.
        shadowOf(service.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        // Only one toast appears for the error, and playback stays on index 2, stopped.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, BlackPlayerService.currentIndex);
        assertFalse(BlackPlayerService.playing);
    }

    @Test
    public void nextAndPreviousWrapAroundInTheStoredMode() throws Exception {
        playMode(3);
        // before any list is set, random Previous and Next do nothing
        BlackPlayerService fresh = Robolectric.buildService(BlackPlayerService.class).create().get();
        fresh.skipToPrevious();
        fresh.skipToNext();
        assertNull(fresh.currentSong);
        // No assertion follows this skip; the mode is then reset to 0 and index 2 played.
        service.skipToNext();
        playMode(0);
        playAt(2);
        // From Charlie at index 2, previous goes to Bravo. Two more, with no idle between them, go
        // 1 to 0 to 2, wrapping to Charlie, and next from 2 wraps to Alpha.
        service.skipToPrevious();
        idle(10);
        assertEquals("Bravo", service.currentSong.title);
        service.skipToPrevious();
        service.skipToPrevious();
        idle(10);
        assertEquals("Charlie", service.currentSong.title);
        service.skipToNext();
        idle(10);
        assertEquals("Alpha", service.currentSong.title);
    }

    @Test
    public void ringingCallPauses() {
        playAt(0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The call state change reaches the service's listener during this call, so the pause is
        // seen without idling.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(BlackPlayerService.playing);
        assertFalse(service.mediaPlayer.isPlaying());
    }

    private void press(int requestCode) throws Exception {
        // FLAG_NO_CREATE returns the PendingIntent the service registered for this request code
        // and action, or null if none exists. The tests use 1 for previous, 2 for play and pause,
        // 3 for next and 4 for close.
        PendingIntent.getBroadcast(app, requestCode, new Intent("playserviceaction"),
                PendingIntent.FLAG_NO_CREATE).send();
        idle(10);
    }

    @Test
    public void notificationButtonsDriveThePlayerAndCloseFinishesEveryScreen() throws Exception {
        playAt(0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1; its RemoteViews is applied into a FrameLayout so the song name can be
        // read as a real view.
        View shown = shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
        assertEquals("Alpha", ((TextView) shown.findViewById(R.id.noti_song_name)).getText().toString());
        assertEquals(BlackActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1)
                .contentIntent).getSavedIntent().getComponent().getClassName());

        press(3);
        assertEquals("Bravo", service.currentSong.title);
        press(1);
        assertEquals("Alpha", service.currentSong.title);
        press(2);
        assertFalse(BlackPlayerService.playing);
        press(2);
        assertTrue(BlackPlayerService.playing);

        // A plain activity becomes the only entry in the hub's list. Close must finish it, release
        // the player to null, cancel notification 1 and stop the service.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityListenerHub.getInstance().activities.clear();
        ActivityListenerHub.getInstance().activities.add(screen);
        press(4);
        assertFalse(BlackPlayerService.playing);
        assertNull(service.mediaPlayer);
        assertNull(shadowOf(manager).getNotification(1));
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
