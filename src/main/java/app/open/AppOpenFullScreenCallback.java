/*
 * A full-screen content callback for app open ads that updates state on the manager it holds.
 * Showing an ad sets isShowingAd. Dismissal clears the ad, the flag and the current activity, then
 * calls fetchAd for the next one. A failure to show is only logged.
 */
package app.open;

import android.util.Log;

import brivador.blackmusicplayer.open.AppOpenManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    public final AppOpenManager manager;

    // Ad dismissed: clear the state and load the next ad
    @Override
    public void onAdDismissedFullScreenContent() {
        // Clearing the held ad before fetchAd means a dismissed ad is never reused.
        manager.appOpenAd = null;
        manager.isShowingAd = false;
        manager.currentActivity = null;
        manager.fetchAd();
    }

    // Ad failed to show
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        StringBuilder sb = new StringBuilder("Ad Failed To Show Full-Screen Content: ");
        sb.append(adError.getMessage());
        String message = sb.toString();
        // Nothing is reset on failure, so the held ad and the flags stay as they were.
        Log.e("AppOpenManager", message);
    }

    // Ad shown
    @Override
    public void onAdShowedFullScreenContent() {
        manager.isShowingAd = true;
    }

    public AppOpenFullScreenCallback(AppOpenManager manager) {
        super();
        this.manager = manager;
    }
}
