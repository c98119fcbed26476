// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real library: an ad
// service is not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown
// then dismissed; no network. MobileAds.LOADS / SHOWS record what was asked, for tests.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
