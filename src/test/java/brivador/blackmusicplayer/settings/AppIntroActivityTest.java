/*
 * Checks which intro slides AppIntroActivity builds from the permissions it holds, and how Done
 * behaves on the last slide. Each test sets the write-settings app-op through the AppOpsManager
 * shadow before building the activity, because the slide list is fixed during setup. Storage
 * permissions are granted only where a test calls grantPermissions. The first test flips the
 * app-op between two Done presses, so the intro first holds back and then opens the main screen.
 */
package brivador.blackmusicplayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;

import app.intro.PermissionSlideFragment;
import app.intro.Slide2Fragment;
import app.intro.Slide3Fragment;
import app.intro.WriteSettingsSlideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppIntroActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, which is the file the intro writes its "isIntro" flag to.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Sets the WRITE_SETTINGS mode for this app's uid and package; false maps to MODE_ERRORED, so
     * the activity sees the permission as denied.
     */
    void canWriteSettings(boolean allowed) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void missingPermissionsAddTheirSlidesAndDoneWaitsForWriteSettings() {
        canWriteSettings(false);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // With no storage permission and write settings denied, there are four slides: the
        // permission slide first and Slide3 at index 2.
        assertEquals(4, intro.slides.size());
        assertTrue(intro.slides.get(0) instanceof PermissionSlideFragment);
        assertTrue(intro.slides.get(2) instanceof Slide3Fragment);

        // Done while still denied only shows the toast and starts nothing. Reading isIntro with
        // default true means an unset flag also passes.
        intro.onDonePressed(intro.slides.get(3));
        assertEquals("Please Allow Require Permission! Using Back Button", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(prefs.getBoolean("isIntro", true));

        // Once allowed, the same Done press starts the main screen, stores isIntro=false and
        // finishes the intro.
        canWriteSettings(true);
        intro.onDonePressed(intro.slides.get(3));
        assertEquals("brivador.blackmusicplayer.activity.BlackPlayerMainActivity",
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("isIntro", true));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void grantedPermissionsLeaveTheInfoAndLastSlides() {
        // With both storage permissions and write settings granted, only two slides are left.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        canWriteSettings(true);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        assertEquals(2, intro.slides.size());
        assertTrue(intro.slides.get(0) instanceof Slide2Fragment);
        assertTrue(intro.slides.get(1) instanceof WriteSettingsSlideFragment);
    }
}
