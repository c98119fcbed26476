// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real library: an ad
// service is not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown
// then dismissed; no network. MobileAds.LOADS / SHOWS record what was asked, for tests.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A blank view of the ad's size once loaded. */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.LOADS.add("AdView:" + adUnitId);
        MobileAds.post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                    adListener.onAdImpression();
                }
            }
        });
    }
}
