/*
 * Drives the settings screens through clicks and checks what they write to the package-named
 * SharedPreferences and what they show. The background colour is read from backgroundImage's
 * ColorDrawable. Delayed work, such as the skin fade and the scan result, is advanced by idling
 * the main looper. TestMediaStore stands in for MediaStore where a screen reads images or audio.
 * The scan tests point external storage at a temporary folder, so only the files written here are
 * found.
 */
package brivador.blackmusicplayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import brivador.blackmusicplayer.imagepicker.ui.BlackImageGridActivity;
import brivador.musicplayer.blackmusicplayer.R;
import testutil.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These screens store settings in the preferences file named after the package, opened with
     * mode 0 (private). This is a different file from the default preferences the intro uses.
     */
    static SharedPreferences prefs() {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getPackageName(), 0);
    }

    static int bg(BlackSettingActivity a) {
        // The cast throws ClassCastException if the background is not a plain colour drawable.
        return ((ColorDrawable) a.backgroundImage.getBackground()).getColor();
    }

    static void idle(long ms) {
        // Robolectric's paused main looper runs posted tasks only when idled; idleFor advances its
        // clock by ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void nightOffFallsBackToSkinFadeWhichKeepsFading() {
        BlackSettingActivity a = Robolectric.buildActivity(BlackSettingActivity.class).setup().get();
        // On a fresh install night starts checked and paints 0xff111111.
        assertTrue(a.nightCheck.isChecked());
        assertEquals(0xff111111, bg(a));

        // Turning night off stores night=false and turns skinfade on. After 3000 ms the colour has
        // moved, and message 0 is still queued for the next fade step.
        a.nightCheck.performClick();
        assertFalse(prefs().getBoolean("night", true));
        assertTrue(prefs().getBoolean("skinfade", false));
        assertTrue(a.skinFadeCheck.isChecked());
        idle(3000);
        assertNotEquals(0xff111111, bg(a));
        assertTrue(a.skinHelper.animationHandler.hasMessages(0));

        // Turning night back on ends the fade: after 5000 ms the colour is back to 0xff111111 and
        // no message 0 is left.
        a.nightCheck.performClick();
        idle(5000);
        assertEquals(0xff111111, bg(a));
        assertFalse(a.skinHelper.animationHandler.hasMessages(0));
    }

    @Test
    public void chosenColourAndCustomPictureAreStoredAndPainted() {
        // Installed first so the image picker opened later can query images/media.
        TestMediaStore.install();
        BlackSettingActivity a = Robolectric.buildActivity(BlackSettingActivity.class).setup().get();
        // The first two clicks turn skin colour on and then off again, which restores night with
        // fade off. The third turns it on before the label opens the chooser.
        a.skinColorCheck.performClick();
        a.skinColorCheck.performClick();
        assertTrue(prefs().getBoolean("night", false));
        assertTrue(a.nightCheck.isChecked());
        assertFalse(a.skinFadeCheck.isChecked());
        a.skinColorCheck.performClick();
        a.skinColorLabel.performClick();
        // Runs the pending fragment transaction so the dialog can be found by its tag.
        idle(0);
        ColorChooserDialog chooser = (ColorChooserDialog) a.getSupportFragmentManager()
                .findFragmentByTag("[MD_COLOR_CHOOSER]");
        // Cell 5 stores COLORS[5] as myskincolor, paints it, and clears night.
        chooser.grid.getChildAt(5).performClick();
        assertEquals(ColorChooserDialog.COLORS[5], prefs().getInt("myskincolor", 0));
        assertEquals(ColorChooserDialog.COLORS[5], bg(a));
        assertFalse(prefs().getBoolean("night", true));

        // A single image row, so the picker grid has one item, at position 0.
        ContentValues image = new ContentValues();
        image.put("_data", "/sdcard/Pictures/me.jpg");
        a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        a.customSkinCheck.performClick();
        // Custom skin starts the picker for a result. The picker is built from that same intent,
        // item 0 is tapped, and its result is fed back the way the system returns it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        BlackImageGridActivity grid = Robolectric.buildActivity(BlackImageGridActivity.class, pick).setup().get();
        grid.gridView.performItemClick(null, 0, 0);
        shadowOf(a).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        // The picked path is stored with the custom picture on, and skin colour is switched off in
        // both the preferences and the check box.
        assertTrue(prefs().getBoolean("skinpiccustomopen", false));
        assertEquals("/sdcard/Pictures/me.jpg", prefs().getString("skinpiccustom", ""));
        assertFalse(prefs().getBoolean("myskincoloropen", true));
        assertTrue(a.customSkinCheck.isChecked());
        assertFalse(a.skinColorCheck.isChecked());
    }

    @Test
    public void skinPictureTapIsStoredAndSwitchTurnsPicturesOn() {
        BlackSettingPicActivity p = Robolectric.buildActivity(BlackSettingPicActivity.class).setup().get();
        // 18 skins are listed, and the shade shows while pictures are off.
        assertEquals(18, p.skinList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, p.shadeView.getVisibility());
        p.skinList.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(4, prefs().getInt("myskin", 0));
        p.skinToggle.performClick();
        // Switching pictures on stores skinpicopen, clears night and hides the shade.
        assertTrue(prefs().getBoolean("skinpicopen", false));
        assertFalse(prefs().getBoolean("night", true));
        assertEquals(View.GONE, p.shadeView.getVisibility());
    }

    @Test
    public void themeTapIsStoredAndCloses() {
        BlackSettingThemActivity t = Robolectric.buildActivity(BlackSettingThemActivity.class).setup().get();
        assertEquals(3, t.recyclerView.getAdapter().getItemCount());
        // Scrolling and then idling lays out position 2, so its view holder exists to be clicked.
        t.recyclerView.scrollToPosition(2);
        idle(0);
        t.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping theme 2 stores skinpicindex=2 and closes the screen.
        assertEquals(2, prefs().getInt("skinpicindex", 0));
        assertTrue(t.isFinishing());
    }

    @Test
    public void privacyRowOpensThePolicyPage() {
        BlackSettingActivity a = Robolectric.buildActivity(BlackSettingActivity.class).setup().get();
        a.privacyPolicyText.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.privacy_policy_url), view.getDataString());
    }

    /**
     * Writes three bytes after creating the parent directories; only the name and extension matter
     * to the scan.
     */
    static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f;
    }

    @Test
    public void scanHandsUnknownAudioToTheScannerAndReportsTheAdded() throws Exception {
        File root = folder.getRoot();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        TestMediaStore.install();
        Context c = RuntimeEnvironment.getApplication();
        // This file is already in the store, so it is not handed to the scanner even though its
        // name holds an apostrophe.
        String known = file(root, "Music/it's known.mp3").getPath();
        ContentValues row = new ContentValues();
        row.put("title", "known");
        row.put("_data", known);
        row.put("duration", 200000);
        c.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Four new audio files with mixed case, different extensions and nesting depths. notes.txt
        // must be passed over, which the count of 4 proves.
        String[] fresh = {file(root, "a.MP3").getPath(), file(root, "x/y/b.ogg").getPath(),
                file(root, "c.wma").getPath(), file(root, "x/d.wav").getPath()};
        file(root, "notes.txt");

        BlackSettingScanActivity s = Robolectric.buildActivity(BlackSettingScanActivity.class).setup().get();
        s.startButton.performClick();
        assertTrue(s.radarView.searching);
        // Waits up to 10 s for the background walk, then idles so its main-thread result runs.
        s.scanTask.get(10, TimeUnit.SECONDS);
        idle(0);
        assertEquals(4, ShadowMediaScannerConnection.getSavedPaths().size());
        for (String path : fresh) {
            assertTrue(path, ShadowMediaScannerConnection.getSavedPaths().contains(path));
            // Adds each scanned file to the store by hand, so the screen's later count finds four
            // new songs.
            row.put("title", new File(path).getName());
            row.put("_data", path);
            c.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        }
        // After 1500 ms the radar stops and the status shows the added count. The button then
        // reads finish, and clicking it closes the screen.
        idle(1500);
        assertFalse(s.radarView.searching);
        assertEquals(s.getString(R.string.scan_newadd) + " : 4", s.statusText.getText().toString());
        assertEquals(s.getString(R.string.scan_finsh), s.startButton.getText().toString());
        s.startButton.performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void stopStopsTheScanAndSixtySecondToggleIsStored() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        TestMediaStore.install();
        ActivityController<BlackSettingScanActivity> screen = Robolectric.buildActivity(BlackSettingScanActivity.class).setup();
        BlackSettingScanActivity s = screen.get();
        // The first click starts the scan and the second stops it. The task is kept so it can be
        // called after the stop.
        s.startButton.performClick();
        BlackSettingScanActivity.ScanTask walk = s.scanTask;
        s.startButton.performClick();
        assertFalse(s.scanning);
        assertFalse(s.radarView.searching);
        assertEquals(s.getString(R.string.scan_start), s.startButton.getText().toString());
        // the walk, going on after Stop, hands the scanner nothing more
        file(folder.getRoot(), "late.mp3");
        walk.scanDirectory(folder.getRoot());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        // The 60-second option starts checked; clicking it stores O60=false.
        assertTrue(s.option60sCheckBox.isChecked());
        s.option60sCheckBox.performClick();
        assertFalse(prefs().getBoolean("O60", true));
        assertFalse(s.option60sCheckBox.isChecked());
        // settingsChanged is static, so it is reset first; pausing the screen must set it again.
        BlackSettingScanActivity.settingsChanged = false;
        screen.pause();
        assertTrue(BlackSettingScanActivity.settingsChanged);
    }
}
