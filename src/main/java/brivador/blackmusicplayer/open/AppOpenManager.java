package brivador.blackmusicplayer.open;

import android.app.Activity;
import android.app.Application;

import app.open.AppOpenFullScreenCallback;
import app.open.AppOpenLoadCallback;
import app.open.delay.AppOpenDelay;
import app.open.manager.AppOpenManagerBase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads the app-open ad at start and shows it each time the app comes to the foreground, when an ad
 * loaded under four hours ago is there and the delay is over; a dismissed ad is replaced by a new
 * load. An empty ad unit id loads nothing.
 */
public class AppOpenManager extends AppOpenManagerBase {
    public String adUnitId;
    public final AdRequest adRequest;
    public final int orientation;
    /** Activities started and not stopped; the app comes to the foreground when it leaves 0. */
    public int startedActivities;

    public AppOpenManager(Application application, AppOpenDelay delay, String adUnitId, AdRequest adRequest, int orientation) {
        super(application);
        this.delayConfig = delay;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.orientation = orientation;
        // The delay runs from the first start.
        if (!prefs.contains(delayKey)) {
            prefs.edit().putLong(delayKey, currentTimeMillis()).apply();
        }
        fetchAd();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** An ad of the former unit is dropped and one of the new unit is loaded. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        appOpenAd = null;
        fetchAd();
    }

    public void fetchAd() {
        if (loadCallback != null || isAdAvailable() || adUnitId.isEmpty()) {
            return;
        }
        loadCallback = new AppOpenLoadCallback(this);
        AppOpenAd.load(application, adUnitId, adRequest, orientation, loadCallback);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && !adUnitId.isEmpty() && currentActivity != null && isAdAvailable() && isDelayOver()) {
            appOpenAd.setFullScreenContentCallback(new AppOpenFullScreenCallback(this));
            appOpenAd.show(currentActivity);
        } else {
            fetchAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
        if (startedActivities++ == 0) {
            showAdIfAvailable();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        startedActivities--;
    }
}
