/*
 * Exercises the player screen BlackActivity against a real BlackPlayerService, created and bound
 * through BoundService, with three songs in TestMediaStore. Each test queues songs through open.
 * open fills the service's playlist and plays index 0 before the activity is built, so the screen
 * binds to a service that already has a current song. Static playback state is reset in setUp
 * because it outlives a test, and the service timer is cancelled afterwards. Checks cover the
 * layout chosen by skinpicindex, the panel buttons, favourites kept in the composer column, and
 * the queue panel.
 */
package brivador.blackmusicplayer.theme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads.SongQuery;
import app.player.theme.PlayQueueView;
import app.player.theme.PlayerPanel;
import app.player.theme.PlayerThemeOne;
import app.player.theme.ThemePlayerView;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.equalizer.BlackEqualizerActivity;
import brivador.blackmusicplayer.settings.BlackSettingThemActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.BoundService;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class BlackActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestMediaStore store;
    private BlackPlayerService service;

    @Before
    public void setUp() {
        // playing and currentIndex are static, so a previous test's values would leak in without
        // this reset.
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        store = TestMediaStore.install();
        // The songs get _id 1, 2 and 3 in this order; 200000 ms is shown as 03:20.
        store.addSong("Alpha", "Ann", "One", 200000, null);
        store.addSong("Bravo", "Bob", "Two", 180000, null);
        store.addSong("Charlie", "Cid", "Three", 120000, null);
        service = BoundService.start();
    }

    @After
    public void tearDown() {
        // Stops the service's periodic task from running on after the test.
        service.timer.cancel();
    }

    /** Queues the songs of list type, plays the first and opens the player screen. */
    private BlackActivity open(int type, String key) {
        // With type 0 and an empty key the query returns all three songs, in insertion order as
        // the assertions show.
        service.setPlaylist(new SongQuery(app).querySongs(type, key, ""), type, key, "");
        service.playIndex(0);
        // Idling after each step lets posted callbacks, such as the start of playback and binding,
        // run before the next one.
        idle(100);
        BlackActivity activity = Robolectric.buildActivity(BlackActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads one song's composer straight from the provider, where the favourite mark is kept.
     */
    private String composer(long id) {
        Cursor c = app.getContentResolver().query(Uri.parse("content://media/external/audio/media/" + id),
                new String[]{"composer"}, null, null, null);
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void screenLayoutFollowsSkinPreference() {
        // skinpicindex 0, 1 and 2 pick these three views in order. Each freshly opened screen must
        // still show the first song's title, its artist and 03:20.
        Class<?>[] themes = {PlayerPanel.class, PlayerThemeOne.class, ThemePlayerView.class};
        for (int skin = 0; skin < 3; skin++) {
            app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putInt("skinpicindex", skin).commit();
            BlackActivity activity = open(0, "");
            assertEquals(themes[skin], activity.playerView.getClass());
            assertEquals("Alpha", text(activity.rootView, R.id.paly_name));
            assertEquals("Ann", text(activity.rootView, R.id.paly_artist));
            assertEquals("03:20", text(activity.rootView, R.id.paly_endtime));
        }
    }

    @Test
    public void nextShowsNoTimeElapsedInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is offset by a half hour; the old zone is restored in finally so later
        // tests see it unchanged.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            // Only skins 0 and 2 are opened here (skin += 2). After Next, the new song's elapsed
            // time must read 00:00.
            for (int skin = 0; skin < 3; skin += 2) {
                app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                        .putInt("skinpicindex", skin).commit();
                BlackActivity activity = open(0, "");
                activity.rootView.findViewById(R.id.paly_next).performClick();
                assertEquals("00:00", text(activity.rootView, R.id.paly_starttime));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void progressSeekPlayPauseNextPreviousModeAndButtons() throws Exception {
        BlackActivity activity = open(0, "");
        PlayerPanel panel = (PlayerPanel) activity.playerView;
        // Idling lets playback advance. The sleep gives the service's real-time progress task time
        // to post, and idle then delivers it, so the seek bar and start text match the player.
        idle(3000);
        int position = service.mediaPlayer.getCurrentPosition();
        Thread.sleep(1000); // the service's progress task posts every 200 ms
        shadowOf(getMainLooper()).idle();
        assertTrue(position > 0);
        assertEquals(position, panel.seekBar.getProgress());
        assertEquals(SongQuery.formatDuration(position), panel.startTimeText.getText().toString());

        // Calls the listener directly with fromUser true, as a drag would, and the service seeks
        // to 60000.
        shadowOf(panel.seekBar).getOnSeekBarChangeListener().onProgressChanged(panel.seekBar, 60000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(60000, service.mediaPlayer.getCurrentPosition());

        // Play toggles playing off and back on; Next and Previous move to Bravo and back to Alpha.
        panel.playButton.performClick();
        assertFalse(BlackPlayerService.playing);
        panel.playButton.performClick();
        assertTrue(BlackPlayerService.playing);
        panel.nextButton.performClick();
        idle(100);
        assertEquals("Bravo", panel.titleText.getText().toString());
        panel.lastButton.performClick();
        idle(100);
        assertEquals("Alpha", panel.titleText.getText().toString());

        int[] modes = {R.string.play_model_list_loop, R.string.play_model_sigle_loop,
                R.string.play_model_list_random, R.string.play_model_list_order};
        // Each mode click steps playmodel to (i+1)%4, that is 1, 2, 3 and then 0, and toasts that
        // mode's name in the order listed.
        for (int i = 0; i < 4; i++) {
            panel.modeButton.performClick();
            assertEquals((i + 1) % 4, service.prefs.getInt("playmodel", -1));
            assertEquals(app.getString(modes[i]), ShadowToast.getTextOfLatestToast());
        }

        panel.equalizerButton.performClick();
        assertEquals(BlackEqualizerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        panel.themeButton.performClick();
        assertEquals(BlackSettingThemActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        panel.playlistButton.performClick();
        // With the queue open, the first back only hides it; the second finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.playlistController.listLayout.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteMarksAndUnmarksAndLeavesTheFavouritesQueue() {
        PlayerPanel panel = (PlayerPanel) open(0, "").playerView;
        // Two clicks mark song 1 as "fav" and then set its composer to "ok".
        panel.favoriteButton.performClick();
        assertEquals("fav", composer(1));
        panel.favoriteButton.performClick();
        assertEquals("ok", composer(1));

        ContentValues fav = new ContentValues();
        fav.put("composer", "fav");
        // Marks all three songs as favourites directly, so the favourites queue (type 5, key
        // "fav") holds three.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fav, "_id<=3", null);
        panel = (PlayerPanel) open(5, "fav").playerView;
        assertEquals(3, service.songs.size());
        // Unfavouriting the playing song in that queue drops it, leaving two, and playback moves
        // on to Bravo.
        panel.favoriteButton.performClick();
        idle(100);
        assertEquals("ok", composer(1));
        assertEquals(2, service.songs.size());
        assertEquals("Bravo", service.currentSong.title);
        assertEquals("Bravo", panel.titleText.getText().toString());
    }

    @Test
    public void queuePanelListsHighlightsPlaysAndCloses() {
        BlackActivity activity = open(0, "");
        PlayQueueView queue = activity.playlistController;
        ((PlayerPanel) activity.playerView).playlistButton.performClick();
        assertEquals(View.VISIBLE, queue.listLayout.getVisibility());
        RecyclerView list = queue.recyclerView;
        // Measuring and laying out makes the RecyclerView create row views to inspect; 480x800
        // leaves room for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());
        // The row of the playing song, the first, is yellow.
        assertEquals(Color.YELLOW, ((TextView) list.getChildAt(0).findViewById(R.id.all_name_tv)).getCurrentTextColor());

        // Clicking row 2 plays Charlie. The list is laid out again so the highlight can be checked
        // on that row, and a second click on the playing row pauses.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(100);
        assertEquals(2, BlackPlayerService.currentIndex);
        assertEquals("Charlie", service.currentSong.title);
        list.layout(0, 0, 480, 800);
        assertEquals(Color.YELLOW, ((TextView) list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.all_name_tv)).getCurrentTextColor());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertFalse(BlackPlayerService.playing);

        // Clicking the queue title hides the panel.
        queue.titleText.performClick();
        assertEquals(View.GONE, queue.listLayout.getVisibility());
    }
}
