/*
 * Tests the long-press song menu: adding a favourite, setting a ringtone, showing song info and
 * deleting a song from the all-songs, favourite, recent and search lists. menu() long-presses a
 * row and picks an item, and delete() confirms, waits for the background delete to reach the media
 * scanner, then removes the MediaStore row and reports the scan as done. Deletion tests add real
 * files from a temporary folder so their removal from disk can be checked. startMain() and idle()
 * are shared with the other test classes in the package.
 */
package app.model;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.blackmusicplayer.activity.BlackPlayerSearchActivity;
import brivador.blackmusicplayer.activity.BlackPlayerSearchActivityTest;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.activity.BlackPlayerSongsContorl;
import brivador.musicplayer.blackmusicplayer.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import testutil.BoundService;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
    }

    /** Starts the main screen bound to a fresh service, as the app opens it. */
    static BlackPlayerMainActivity startMain(Application app) {
        // Must run before the activity is built so the screen binds to this fresh service; the 700
        // ms idle then lets the screen's delayed loading finish.
        BlackPlayerService service = BoundService.start();
        BlackPlayerMainActivity activity = Robolectric.buildActivity(BlackPlayerMainActivity.class).setup().get();
        idle(700);
        return activity;
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs the tasks that come due; there is
        // no real sleeping here.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Long-presses the row and picks the menu item (0 favourite, 1 ringtone, 2 info, 3 delete). */
    private static void menu(RecyclerView list, int row, int item) {
        // A long press, not a tap, opens the menu, which is the latest dialog shown.
        BlackPlayerSearchActivityTest.row(list, row).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        idle(10);
    }

    /** Deletes the row after the confirm; the device's scanner then drops it from MediaStore. */
    private void delete(RecyclerView list, int row, SongMenu menu) throws InterruptedException {
        menu(list, row, 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // The menu's song is read after the confirm, while it still holds the song that was
        // long-pressed.
        String path = menu.song.path;
        // the delete runs on a background thread
        for (int i = 0; i < 50 && !ShadowMediaScannerConnection.getSavedPaths().contains(path); i++) {
            Thread.sleep(100);
        }
        idle(10);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        // The test removes the row itself and then reports the scan as finished with a null Uri,
        // which drives the app's refresh of its lists and queue.
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{path});
        menu.new DeleteClickListener().new ScanListener().onScanCompleted(path, null);
        idle(10);
    }

    private String addFile(String title) throws Exception {
        // An empty file is enough, since only its path and existence are checked.
        File file = tmp.newFile(title + ".mp3");
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        v.put("_data", file.getPath());
        v.put("duration", 200000);
        v.put("artist", "Ann");
        v.put("album", "One");
        v.put("album_id", 1);
        // 3 × 1024 × 1024 = 3,145,728 bytes, exactly 3 MiB.
        v.put("_size", 3 * 1024 * 1024);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        // Registers the file as playable for 200000 ms so the player can open it.
        TestMediaStore.playable(file.getPath(), 200000);
        return file.getPath();
    }

    @Test
    public void menuAddsFavouriteSetsRingtoneAndShowsInfo() {
        TestMediaStore store = TestMediaStore.install();
        store.addSong("Alpha", "Ann", "One", 200000, null);
        store.addSong("Bravo", "Bob", "Two", 185000, null);
        BlackPlayerSongsContorl songs = startMain(app).songsControl;
        songs.allButton.performClick();

        // Row 1 is Bravo; the favourite item marks its MediaStore row with composer "fav", and the
        // favourite count becomes 1.
        menu(songs.songRecycler, 1, 0);
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title"}, "composer=?", new String[]{"fav"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Bravo", c.getString(0));
        assertEquals("1", songs.favoriteCountText.getText().toString());

        // The ringtone item sends Alpha's path to the scanner; completing that scan with a Uri
        // must make it the default ringtone.
        menu(songs.songRecycler, 0, 1);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Music/Alpha.mp3"));
        Uri scanned = Uri.parse("content://media/external/audio/media/1");
        new RingtoneScanListener(songs.songMenu).onScanCompleted("/sdcard/Music/Alpha.mp3", scanned);
        assertEquals(scanned, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Bravo's info lists title, artist, album, duration, size and path; 185000 ms is 185 s,
        // that is 3 × 60 + 5, shown as 03:05.
        menu(songs.songRecycler, 1, 2);
        ListAdapter info = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(6, info.getCount());
        assertTrue(info.getItem(0).toString().endsWith("Bravo"));
        assertTrue(info.getItem(1).toString().endsWith("Bob"));
        assertTrue(info.getItem(2).toString().endsWith("Two"));
        assertTrue(info.getItem(3).toString().endsWith("03:05"));
        assertTrue(info.getItem(4).toString().endsWith("3.00MB"));
        assertTrue(info.getItem(5).toString().endsWith("/sdcard/Music/Bravo.mp3"));
    }

    @Test
    public void deleteRemovesTheFileAndJustThatSongFromListsQueueAndMiniPlayer() throws Exception {
        TestMediaStore.install();
        String alpha = addFile("Alpha");
        addFile("Bravo");
        String charlie = addFile("Charlie");
        BlackPlayerMainActivity activity = startMain(app);
        BlackPlayerSongsContorl songs = activity.songsControl;
        songs.allButton.performClick();
        // Row 2 is Charlie, so the song played is after both later deletions' rows.
        BlackPlayerSearchActivityTest.row(songs.songRecycler, 2).performClick();
        idle(10);

        // a song before the playing one
        delete(songs.songRecycler, 0, songs.songMenu);
        assertFalse(new File(alpha).exists());
        assertEquals(2, activity.service.songs.size());
        assertEquals("Charlie", activity.service.songs.get(BlackPlayerService.currentIndex).title);
        assertEquals(2, BlackPlayerSongsContorl.songAdapter.getItemCount());
        assertEquals("2", songs.allCountText.getText().toString());

        // the playing one: the mini player moves to the song left in its place
        delete(songs.songRecycler, 1, songs.songMenu);
        assertFalse(new File(charlie).exists());
        assertEquals(1, activity.service.songs.size());
        assertEquals("Bravo", activity.playControl.nameView.getText().toString());
        assertEquals("1", songs.allCountText.getText().toString());
    }

    @Test
    public void deleteFromFavouritesKeepsThePlayingSongOfAllSongsCurrent() throws Exception {
        TestMediaStore.install();
        String alpha = addFile("Alpha");
        addFile("Bravo");
        addFile("Charlie");
        ContentValues fav = new ContentValues();
        fav.put("composer", "fav");
        // Marks only Alpha as a favourite, so the favourite list has one row.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fav, "_data=?", new String[]{alpha});
        BlackPlayerMainActivity activity = startMain(app);
        BlackPlayerSongsContorl songs = activity.songsControl;
        songs.allButton.performClick();
        BlackPlayerSearchActivityTest.row(songs.songRecycler, 2).performClick();
        idle(10);
        // handleBack returns from the song list to the tabs before the favourite list is opened.
        songs.handleBack();
        songs.favoriteButton.performClick();

        // Row 0 of the favourite list is Alpha; the playing Charlie in the all-songs queue must
        // stay current at its new index.
        delete(songs.songRecycler, 0, songs.songMenu);
        assertEquals("Charlie", activity.service.songs.get(BlackPlayerService.currentIndex).title);
        assertEquals("Charlie", activity.playControl.nameView.getText().toString());
    }

    @Test
    public void deleteOnTheRecentPageDropsThatSongNotTheSameRowOfTheQueue() throws Exception {
        TestMediaStore.install();
        addFile("Alpha");
        addFile("Bravo");
        addFile("Charlie");
        BlackPlayerMainActivity activity = startMain(app);
        BlackPlayerSongsContorl songs = activity.songsControl;
        songs.allButton.performClick();
        BlackPlayerSearchActivityTest.row(songs.songRecycler, 0).performClick();
        idle(10);
        songs.mainPager.setCurrentItem(1);
        idle(10);
        // The recent list's order is not fixed here, so Charlie's row is searched for by title.
        int charlie = 0;
        while (!songs.latestAdapter.songs.get(charlie).title.equals("Charlie")) {
            charlie++;
        }

        delete(songs.latestRecycler, charlie, songs.songMenu);
        // The queue keeps Alpha and Bravo, proving Charlie itself was removed and not the queue
        // row at the recent list's position.
        assertEquals(2, activity.service.songs.size());
        assertEquals("Bravo", activity.service.songs.get(1).title);
        assertEquals(2, songs.latestAdapter.getItemCount());
    }

    @Test
    public void deleteFromSearchResultsDropsOnlyThatSongFromTheQueue() throws Exception {
        BlackPlayerSearchActivity search = BlackPlayerSearchActivityTest.open(app);
        search.<EditText>findViewById(R.id.search_et).setText("a");
        // Typing "a" gives three results; tapping row 2 makes the search results the queue.
        BlackPlayerSearchActivityTest.row(search.resultList, 2).performClick();
        idle(10);
        assertEquals(3, search.service.songs.size());
        TrackInfo playing = search.service.currentSong;

        delete(search.resultList, 0, search.songMenu);
        assertEquals(2, search.searchController.getItemCount());
        assertEquals(2, search.service.songs.size());
        // The same track, by equals, must stay current after a row before it is deleted.
        assertEquals(playing, search.service.songs.get(BlackPlayerService.currentIndex));
        // the playing song itself, the last row: its place wraps to the first, as in the main lists
        delete(search.resultList, 1, search.songMenu);
        // After the first delete the playing song is row 1, the last of two; deleting it leaves
        // one song, so the index wraps to 0, and refreshNeeded is raised for the main screen.
        assertEquals(0, BlackPlayerService.currentIndex);
        assertTrue(SongMenu.refreshNeeded);
    }

    @Test
    public void longPressOpensTheMenuWithoutAlsoPlayingTheRow() {
        BlackPlayerSearchActivity search = BlackPlayerSearchActivityTest.open(app);
        search.<EditText>findViewById(R.id.search_et).setText("a");
        View row = BlackPlayerSearchActivityTest.row(search.resultList, 1);
        long t = SystemClock.uptimeMillis();
        // Holding past the long-press timeout, then lifting, must open the menu while the up event
        // starts no playback.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(50);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BlackPlayerService.playing);
        assertFalse(search.service.listType == 6);
    }
}
