/*
 * Runs AdManager under Robolectric. The tests check the two interstitial networks alternating and
 * reloading, and check how native and banner slots are filled or hidden. Each test resets the
 * shared statics first, then idles the main looper so posted callbacks run before the assertions.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import brivador.blackmusicplayer.settings.AppIntroActivity;
import brivador.musicplayer.blackmusicplayer.R;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Ads are shared by all screens through statics; each test starts without any. */
    public static void resetAds() {
        AdManager.isAdmobFullPending = AdManager.isAdmobFullLoad = AdManager.isAdxFullPending = AdManager.isAdxFullLoad = false;
        AdManager.admobFull = AdManager.adxFull = null;
        AdManager.fbFull = null;
        AdManager.preloadedNative = null;
        // The recorded load and show lists are static too, so entries from an earlier test would
        // shift the expected lists.
        MobileAds.LOADS.clear();
        MobileAds.SHOWS.clear();
        AudienceNetworkAds.LOADS.clear();
        AudienceNetworkAds.SHOWS.clear();
    }

    @Before
    public void reset() {
        resetAds();
    }

    @Test
    public void bothAlternatesInterstitialsAndReloadsEachAfterItIsDismissed() {
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // Only flags are stored and no unit ids, so both interstitials use their string-resource
        // ids.
        PreferenceManager.getDefaultSharedPreferences(any).edit().putString("NewFull", "both")
                .putBoolean("isAFullShow", true).putBoolean("isShowAdxFull", true).commit();
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class).setup().get();
        // Lets the load callbacks posted to the main looper run before the first show.
        shadowOf(Looper.getMainLooper()).idle();
        intro.showFullAds();
        shadowOf(Looper.getMainLooper()).idle();
        intro.showFullAds();
        shadowOf(Looper.getMainLooper()).idle();

        // Entries have the form type, colon, unit id.
        String admob = "InterstitialAd:" + intro.getString(R.string.Afull);
        String adx = "InterstitialAd:" + intro.getString(R.string.AdXfull);
        // The first call shows AdMob and the second AdX.
        assertEquals(Arrays.asList(admob, adx), MobileAds.SHOWS);
        // The two initial loads come first, then one reload of the same unit after each shown ad,
        // in show order.
        assertEquals(Arrays.asList(admob, adx, admob, adx), MobileAds.LOADS);
    }

    @Test
    public void loadedAdsGoIntoTheirContainerAndSwitchedOffSlotsHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putBoolean("isABannerShow", true).putBoolean("isFBNativeBannerShow", true).putString("FBNativeBanner", "fb-nb")
                .putBoolean("isAxNativeShow", true).commit();
        RelativeLayout banner = new RelativeLayout(activity);
        RelativeLayout nativeBanner = new RelativeLayout(activity);
        RelativeLayout adxNative = new RelativeLayout(activity);
        RelativeLayout switchedOff = new RelativeLayout(activity);
        // An application context, so the manager holds no activity; the slot methods get the
        // activity separately for their views.
        AdManager adManager = new AdManager(activity.getApplicationContext());
        adManager.loadAdmobBanner(activity, banner, false);
        adManager.loadFacebookNativeBanner(activity, activity, nativeBanner, NativeBannerAdView.Type.HEIGHT_100, true);
        adManager.loadAdxNative(activity, activity, adxNative, true);
        // Each call reads the prefs afresh, so the flag changed here affects only the next slot.
        prefs.edit().putBoolean("isAxNativeShow", false).commit();
        adManager.loadAdxNative(activity, activity, switchedOff, true);
        shadowOf(Looper.getMainLooper()).idle();
        // the ad service refreshes a shown banner: it loads again into the same view
        ((AdView) banner.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        ((AdView) adxNative.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();

        // Loading again into a view already in its container must not add a second child.
        assertEquals(1, banner.getChildCount());
        assertEquals(1, nativeBanner.getChildCount());
        assertEquals(1, adxNative.getChildCount());
        // The switched-off slot is hidden without any ad being requested.
        assertEquals(View.GONE, switchedOff.getVisibility());
        // Four entries: the two first loads and the two refreshes. The switched-off slot adds
        // none.
        assertEquals(Arrays.asList("AdView:" + activity.getString(R.string.Abanner), "AdView:" + activity.getString(R.string.Axnative),
                "AdView:" + activity.getString(R.string.Abanner), "AdView:" + activity.getString(R.string.Axnative)), MobileAds.LOADS);
        // The Facebook unit id comes from the pref, not the resource.
        assertEquals(Arrays.asList("NativeBannerAd:fb-nb"), AudienceNetworkAds.SHOWS);
    }
}
