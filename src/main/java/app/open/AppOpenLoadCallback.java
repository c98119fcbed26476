/*
 * A load callback for app open ads that writes its result into the manager. Both outcomes reset
 * manager.loadCallback to null. A failed load only logs the reason. A successful load stores the
 * ad and saves the current time under the manager's timeKey.
 */
package app.open;

import android.util.Log;

import brivador.blackmusicplayer.open.AppOpenManager;


import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public final class AppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final AppOpenManager manager;

    // Ad failed to load
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        manager.loadCallback = null;
        String message = "Ad Failed To Load, Reason: " + adError.getMessage();
        Log.e("AppOpenManager", message);
    }

    // Ad loaded: keep it and remember when it was loaded
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        manager.loadCallback = null;
        manager.appOpenAd = ad;
        // The load time goes into the manager's preferences through apply, which writes
        // asynchronously, and uses the manager's own clock.
        manager.prefs.edit().putLong(manager.timeKey, manager.currentTimeMillis()).apply();

        Log.d("AppOpenManager", "Ad Loaded");
    }

    public AppOpenLoadCallback(AppOpenManager manager) {
        super();
        this.manager = manager;
    }
}
