// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

public abstract class AbstractAdListener implements InterstitialAdListener, NativeAdListener {
    public void onError(Ad ad, AdError adError) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onLoggingImpression(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }

    public void onMediaDownloaded(Ad ad) {
    }
}
