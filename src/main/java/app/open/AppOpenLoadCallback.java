package app.open;

import android.util.Log;

import brivador.blackmusicplayer.open.AppOpenManager;

import app.open.manager.AppOpenManager2;

import b.g.b.d_2;

import d.g.b.a.a.m;

/**
 * Stores each loaded ad in the manager and stamps its load time in preferences.
 */
public final class AppOpenLoadCallback extends d.g.b.a.a.v.a_2.a_3 {
    public final AppOpenManager manager;

    // Ad failed to load
    @Override
    public void a(m adError) {
        String message = "Ad Failed To Load, Reason: " + adError.c();
        Log.e("AppOpenManager", message);
    }

    // Ad loaded: keep it and remember when it was loaded
    @Override
    public void b(Object ad) {
        // The cast throws ClassCastException if anything but this ad type is delivered.
        d.g.b.a.a.v.a_2 loadedAd = (d.g.b.a.a.v.a_2) ad;
        manager.appOpenAd = loadedAd;
        // Allowed because AppOpenManager is an AppOpenManager2, which owns prefs and timeKey.
        AppOpenManager2 appOpenManager = manager;
        // The four-hour window in isAdAvailable is measured from this timestamp.
        appOpenManager.prefs.edit().putLong(appOpenManager.timeKey, appOpenManager.currentTimeMillis()).apply();

        d_2.N("Ad Loaded");
    }

    public AppOpenLoadCallback(AppOpenManager manager) {
        super();
        this.manager = manager;
    }
}
