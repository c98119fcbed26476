// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real library: an ad
// service is not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown
// then dismissed; no network. MobileAds.LOADS / SHOWS record what was asked, for tests.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }

    /** Stand-in only: reports shown, then dismissed, on the main looper. */
    public static void stubShow(final FullScreenContentCallback callback) {
        if (callback == null) return;
        MobileAds.post(new Runnable() {
            public void run() {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
