// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loaded = true;
        AudienceNetworkAds.load(this, adListener);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        AudienceNetworkAds.SHOWS.add("InterstitialAd:" + placementId);
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
