/*
 * Sets up process-wide ad state when the app starts. It installs an ads request configuration
 * whose test-device list is empty, then builds the shared app-open ad manager. The manager's ad
 * unit id is read from default preferences, with a string resource as the fallback.
 */
package brivador.musicplayer.blackmusicplayer;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import brivador.blackmusicplayer.open.AppOpenManager;

import app.open.delay.AppOpenDelay;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyApplication extends Application{
    /**
     * Static so that any component can reach the one manager built in onCreate; it stays null
     * until onCreate runs.
     */
    public static AppOpenManager appOpenManager;
    public SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();

        List<String> testDeviceIds = Arrays.asList(new String[0]);
        ArrayList<String> keywordList = new ArrayList<>();
        keywordList.clear();
        if (testDeviceIds != null) {
            keywordList.addAll(testDeviceIds);
        }
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(keywordList).build();
        MobileAds.setRequestConfiguration(configuration);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored "AppOpenId" preference takes priority over the bundled R.string.AppOpenId
        // value.
        appOpenManager = new AppOpenManager(this, AppOpenDelay.NO_DELAY, preferences.getString("AppOpenId", getResources().getString(R.string.AppOpenId)), new AdRequest.Builder().build(), 1);
    }
}
