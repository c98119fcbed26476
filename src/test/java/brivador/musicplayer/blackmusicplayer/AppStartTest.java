package brivador.musicplayer.blackmusicplayer;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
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
}
