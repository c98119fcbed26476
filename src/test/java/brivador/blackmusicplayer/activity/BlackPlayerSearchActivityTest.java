/*
 * Robolectric test of the search screen. open() resets the service statics, installs three songs,
 * starts a bound service and builds the activity; row() forces a layout so the results list
 * creates the view holder asked for. The test types into the search field and checks several
 * results: matches come from title or artist, and a search with no match shows a toast. Tapping a
 * result plays it without storing "whatlist" or "curid" and marks only the playing row. The back
 * button first clears the text and closes the screen on the second press.
 */
package brivador.blackmusicplayer.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import brivador.musicplayer.blackmusicplayer.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.BoundService;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class BlackPlayerSearchActivityTest {

    /** Opens the search screen bound to a fresh service over three songs. */
    public static BlackPlayerSearchActivity open(Application app) {
        // These statics persist between tests, so each opening starts from not playing and no
        // index.
        BlackPlayerService.playing = false;
        BlackPlayerService.currentIndex = -1;
        TestMediaStore store = TestMediaStore.install();
        store.addSong("Alpha", "Ann", "One", 200000, null);
        // The artist "Alpha Band" makes the lower-case search "alpha" find this song through its
        // artist, so that search gives two rows: Alpha by title, then Bravo by artist.
        store.addSong("Bravo", "Alpha Band", "Two", 180000, null);
        store.addSong("Charlie", "Cid", "Three", 190000, null);
        BlackPlayerService service = BoundService.start();
        BlackPlayerSearchActivity activity =
                Robolectric.buildActivity(BlackPlayerSearchActivity.class).setup().get();
        // Runs every posted task, including the binding to the service, before the activity is
        // returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    public static View row(RecyclerView list, int position) {
        // A measure spec of 0 is UNSPECIFIED with size 0. Laying out at 480 by 800 makes the
        // RecyclerView bind holders for the rows that fit, and findViewHolderForAdapterPosition
        // returns null for any row not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void searchListsMatchesPlaysUnsavedHighlightsAndBackClearsThenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        BlackPlayerSearchActivity activity = open(app);
        EditText text = activity.findViewById(R.id.search_et);

        text.setText("alpha");
        // title or artist holds the text
        assertEquals(2, activity.resultList.getAdapter().getItemCount());
        text.setText("zzz");
        assertEquals(app.getString(R.string.search_foundnot), ShadowToast.getTextOfLatestToast());
        // Restores the two-row result list before a row is tapped.
        text.setText("alpha");

        // Row 1 is Bravo, found through its artist, so playing it shows that the tap plays the
        // tapped row's song.
        row(activity.resultList, 1).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(BlackPlayerService.playing);
        assertEquals("Bravo", activity.service.currentSong.title);
        // This is the app's own named preference file; neither key is written when playing from a
        // search.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertFalse(prefs.contains("whatlist"));
        assertFalse(prefs.contains("curid"));
        // row() lays the list out again so the holders reflect the new playing state; only the row
        // of the song now playing shows the all_play_animal view.
        assertEquals(View.VISIBLE,
                row(activity.resultList, 1).findViewById(R.id.all_play_animal).getVisibility());
        assertEquals(View.GONE,
                row(activity.resultList, 0).findViewById(R.id.all_play_animal).getVisibility());

        View back = activity.findViewById(R.id.search_bk);
        // With text in the field, the first click clears it, shows the eq_empty toast and keeps
        // the screen open; the second click, on an empty field, finishes it.
        back.performClick();
        assertEquals("", text.getText().toString());
        assertEquals(app.getString(R.string.eq_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }
}
