/*
 * Runs the main screen against a three-song TestMediaStore and a freshly bound service, covering
 * tab counts, group and recent lists, tap-to-play, the mini player, restoring the last list, file
 * VIEW intents, back handling and unplayable songs. Three static flags are raised between stop and
 * restart to simulate work done elsewhere: refreshNeeded after a delete, settingsChanged after a
 * settings edit and scanFinished after a scan. On restart the screen must reload what it shows and
 * keep or move the current song.
 */
package brivador.blackmusicplayer.activity;

import static android.os.Looper.getMainLooper;
import static brivador.blackmusicplayer.activity.BlackPlayerSearchActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;


import app.model.MiniPlayerBar;
import app.model.SongMenu;
import brivador.blackmusicplayer.settings.BlackSettingScanActivity;
import brivador.blackmusicplayer.theme.BlackActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.BoundService;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class BlackPlayerMainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TestMediaStore store;
    private BlackPlayerService service;
    private ActivityController<BlackPlayerMainActivity> controller;
    private BlackPlayerMainActivity activity;
    private BlackPlayerSongsContorl songs;

    @Before
    public void setUp() {
        // Static service and flag state outlives each test in the JVM, so all of it is reset here.
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        BlackSettingScanActivity.settingsChanged = false;
        SongMenu.refreshNeeded = false;
        store = TestMediaStore.install();
        store.addSong("Alpha", "Ann", "One", 200000, "Rock");
        store.addSong("Bravo", "Bob", "Two", 180000, "Pop");
        // At 30000 ms this is the only song under 60 s, which the default lists leave out.
        store.addSong("Short", "Cid", "Three", 30000, "Jazz");
    }

    /**
     * A null intent is a plain launch; the 700 ms idle lets the screen's delayed loading finish.
     */
    private void start(Intent intent) {
        service = BoundService.start();
        controller = Robolectric.buildActivity(BlackPlayerMainActivity.class, intent).setup();
        activity = controller.get();
        songs = activity.songsControl;
        idle(700);
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void tabsCountMediaStoreListsAndOpenGroupsAndRecent() {
        // Marks the song with media id 1 as a favourite before the screen loads, so the favourite
        // count is 1.
        app.getContentResolver().update(Uri.parse("content://media/external/audio/media/1"),
                values("composer", "fav"), null, null);
        start(null);
        // "Short" is under 60 s, so its artist, album and genre are left out too
        assertEquals("2", text(songs.allCountText));
        assertEquals("2", text(songs.artistCountText));
        assertEquals("2", text(songs.albumCountText));
        assertEquals("2", text(songs.genreCountText));
        assertEquals("1", text(songs.favoriteCountText));
        // Every cursor the fake store handed out must be closed once loading is done.
        for (android.database.Cursor cursor : TestMediaStore.CURSORS) {
            assertTrue(cursor.isClosed());
        }

        songs.albumButton.performClick();
        assertEquals(View.VISIBLE, songs.groupRecycler.getVisibility());
        // Album row 1 holds only Bravo, so its song list has one row.
        row(songs.groupRecycler, 1).performClick();
        assertEquals(View.VISIBLE, songs.songRecycler.getVisibility());
        assertEquals("Bravo", BlackPlayerSongsContorl.songAdapter.songs.get(0).title);
        assertEquals(1, BlackPlayerSongsContorl.songAdapter.getItemCount());

        // Two backs leave the album's songs, then the album groups, returning to the tabs.
        songs.handleBack();
        songs.handleBack();
        songs.genreButton.performClick();
        row(songs.groupRecycler, 0).performClick();
        assertEquals("Alpha", BlackPlayerSongsContorl.songAdapter.songs.get(0).title);

        songs.mainPager.setCurrentItem(1);
        // The recent page shows Bravo first and, with Short excluded, only two songs.
        assertEquals("Bravo", songs.latestAdapter.songs.get(0).title);
        assertEquals(2, songs.latestAdapter.getItemCount());
    }

    private static android.content.ContentValues values(String key, String value) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(key, value);
        return v;
    }

    @Test
    public void tappingASongPlaysItHighlightsItAndTappingAgainPauses() {
        start(null);
        songs.allButton.performClick();
        row(songs.songRecycler, 1).performClick();
        idle(10);
        assertTrue(BlackPlayerService.playing);
        assertEquals("Bravo", service.currentSong.title);
        assertTrue(service.mediaPlayer.isPlaying());
        // The playing row's indicator is looked up again after the tap, since the list may rebind
        // its rows.
        View indicator = row(songs.songRecycler, 1).findViewById(R.id.all_play_animal);
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // Tapping the playing row a second time pauses rather than restarts it.
        row(songs.songRecycler, 1).performClick();
        assertFalse(BlackPlayerService.playing);
        assertFalse(service.mediaPlayer.isPlaying());
    }

    @Test
    public void miniPlayerShowsSongAndDrivesTheService() {
        start(null);
        MiniPlayerBar bar = activity.playControl;
        // Before anything plays, the mini player already shows the first song.
        assertEquals("Alpha", text(bar.nameView));
        bar.playButton.performClick();
        idle(10);
        assertTrue(BlackPlayerService.playing);
        assertEquals("Ann", text(bar.artistView));

        bar.nextButton.performClick();
        idle(10);
        assertEquals("Bravo", text(bar.nameView));
        bar.lastButton.performClick();
        idle(10);
        assertEquals("Alpha", service.currentSong.title);
        bar.playButton.performClick();
        assertFalse(service.mediaPlayer.isPlaying());

        // Tapping the card opens the full player screen.
        bar.cardLayout.performClick();
        assertEquals(BlackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lastListAndSongComeBackFromPrefs() {
        // Bobby shares Bob's name, so the restored "Bob" list holds Bravo and Bobby, and the saved
        // id points at Bobby.
        long id = store.addSong("Bobby", "Bob", "Two", 190000, null);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("whatlist", 1).putString("whatlistvalue", "Bob")
                .putString("whatlistvalue1", "0").putLong("curid", id).commit();
        start(null);
        assertEquals(2, service.songs.size());
        assertEquals("Bobby", service.songs.get(BlackPlayerService.currentIndex).title);
        assertEquals("Bobby", text(activity.playControl.nameView));
    }

    @Test
    public void viewIntentPlaysThatFile() {
        // A file Uri to Bravo's path must start playing that song as soon as the screen opens.
        start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/Music/Bravo.mp3"))));
        idle(10);
        assertTrue(BlackPlayerService.playing);
        assertEquals("Bravo", service.currentSong.title);
    }

    @Test
    public void backStepsOutToTheTabsThenOpensTheExitDialog() {
        start(null);
        songs.artistButton.performClick();
        row(songs.groupRecycler, 0).performClick();
        // Each back steps out one level: from the artist's songs, to the groups, to the tabs, then
        // to the first page, and only then to the exit dialog.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, songs.groupRecycler.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, songs.mainPager.getVisibility());
        songs.mainPager.setCurrentItem(1);
        activity.onBackPressed();
        assertEquals(0, songs.mainPager.getCurrentItem());
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yess).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSongThatCannotBeOpenedShowsOnTheMiniPlayerAsNotPlaying() {
        // Opening Bravo's data source now throws IOException, so tapping it after Alpha must still
        // show Bravo with the play icon.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/Music/Bravo.mp3"), new IOException());
        start(null);
        songs.allButton.performClick();
        row(songs.songRecycler, 0).performClick();
        idle(10);
        row(songs.songRecycler, 1).performClick();
        idle(10);
        assertEquals("Bravo", text(activity.playControl.nameView));
        assertEquals(R.drawable.play_btn_play, shadowOf(activity.playControl.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void afterADeleteElsewhereTheMainScreenComesBackOnTheTabs() {
        start(null);
        songs.albumButton.performClick();
        row(songs.groupRecycler, 1).performClick();
        // The screen is stopped while a song is deleted elsewhere and refreshNeeded is raised; on
        // restart it must leave the open album and recount, dropping to one album.
        controller.pause().stop();
        app.getContentResolver().delete(Uri.parse("content://media/external/audio/media/2"), null, null);
        SongMenu.refreshNeeded = true;
        controller.restart().start().resume();
        idle(10);
        assertEquals(View.VISIBLE, songs.mainPager.getVisibility());
        assertEquals("1", text(songs.albumCountText));
    }

    @Test
    public void aLibraryEmptiedElsewhereLeavesTheMainScreenOnTheTabs() {
        start(null);
        controller.pause().stop();
        // Deleting the whole collection leaves an empty library, and both the count and the queue
        // must come back empty.
        app.getContentResolver().delete(Uri.parse("content://media/external/audio/media"), null, null);
        SongMenu.refreshNeeded = true;
        controller.restart().start().resume();
        idle(10);
        assertEquals("0", text(songs.allCountText));
        assertEquals(0, service.songs.size());
    }

    @Test
    public void hidingThePlayingShortSongPlaysTheListFromItsFirstSong() {
        // With O60 false, Short is listed as row 2 and can be played.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("O60", false).commit();
        start(null);
        songs.allButton.performClick();
        row(songs.songRecycler, 2).performClick();
        idle(10);
        assertEquals("Short", service.currentSong.title);
        controller.pause().stop();
        // Turning O60 on hides the playing Short; settingsChanged makes the restart reload, and
        // playback moves to the list's first song.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("O60", true).commit();
        BlackSettingScanActivity.settingsChanged = true;
        controller.restart().start().resume();
        idle(10);
        assertEquals("Alpha", text(activity.playControl.nameView));
        assertTrue(service.mediaPlayer.isPlaying());
        activity.playControl.nextButton.performClick();
        idle(10);
        assertEquals("Bravo", service.currentSong.title);
    }

    @Test
    public void scanResultIsReReadWhenTheMainScreenComesBack() {
        start(null);
        songs.allButton.performClick();
        row(songs.songRecycler, 1).performClick();
        idle(10);
        controller.pause().stop();
        // A new song appears during the stop; scanFinished makes the restart re-read the library,
        // keep Bravo current and clear the flag.
        store.addSong("Aaron", "Ann", "One", 210000, null);
        BlackSettingScanActivity.scanFinished = true;
        controller.restart().start().resume();
        idle(10);
        assertEquals("3", text(songs.allCountText));
        assertEquals(3, service.songs.size());
        assertEquals("Bravo", service.songs.get(BlackPlayerService.currentIndex).title);
        assertFalse(BlackSettingScanActivity.scanFinished);
    }
}
