/*
 * Robolectric test of the app-open ad flow through the application's static manager, with the
 * MobileAds LOADS and SHOWS lists recording each request by ad id. App start must record a load,
 * bringing an activity to the foreground one show and a reload, and a return to the foreground
 * with a load time four hours old only a new load.
 */
package brivador.blackmusicplayer.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import brivador.musicplayer.blackmusicplayer.MyApplication;
import brivador.musicplayer.blackmusicplayer.R;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {

    @Test
    public void loadsOnStartShowsOnForegroundReloadsAfterDismissAndSkipsAnOldAd() {
        AppOpenManager manager = MyApplication.appOpenManager;
        String ad = "AppOpenAd:" + manager.application.getString(R.string.AppOpenId);
        // The newest load recorded during app start uses the configured AppOpenId.
        assertEquals(ad, MobileAds.LOADS.get(MobileAds.LOADS.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing both lists makes the counts below cover only this test's steps.
        MobileAds.LOADS.clear();
        MobileAds.SHOWS.clear();

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> once = Arrays.asList(ad);
        assertEquals(once, MobileAds.SHOWS);
        assertEquals(once, MobileAds.LOADS);

        // Back to the foreground with an ad loaded four hours ago: no show, a new load instead.
        screen.pause().stop();
        // Backdating the stored load time by 4 * 3600000 ms, four hours, makes the loaded ad count
        // as too old when the screen starts again.
        manager.prefs.edit().putLong(manager.timeKey, manager.currentTimeMillis() - 4 * 3600000L).commit();
        screen.start();
        assertEquals(once, MobileAds.SHOWS);
        assertEquals(Arrays.asList(ad, ad), MobileAds.LOADS);
    }
}
