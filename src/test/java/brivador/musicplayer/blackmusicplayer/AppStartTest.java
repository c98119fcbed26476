/*
 * Runs the whole launch through AppStart.launch: a first run lands on the intro, and once isIntro
 * is false in the default preferences a second launch reaches the main screen.
 */
package brivador.musicplayer.blackmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstRunReachesIntroThenMainScreen() throws Exception {
        assertEquals("AppIntroActivity", AppStart.launch().getClass().getSimpleName());

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isIntro", false).commit();
        assertEquals("BlackPlayerMainActivity", AppStart.launch().getClass().getSimpleName());
    }

    @Test
    public void anInterruptedSettingsRequestClosesTheSplash() {
        SplashMainActivity splash = Robolectric.buildActivity(SplashMainActivity.class).setup().get();
        // A result for request code 101 with empty arrays, as when the request is interrupted,
        // must finish the splash.
        splash.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(splash.isFinishing());
    }
}
