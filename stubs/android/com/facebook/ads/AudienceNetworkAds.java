// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AudienceNetworkAds {
    /** "Kind:placementId" of every load asked for, in order. */
    public static final List<String> LOADS = new ArrayList<>();
    /** "Kind:placementId" of every show asked for, in order. */
    public static final List<String> SHOWS = new ArrayList<>();

    /** Stand-in only: records the load and reports the ad loaded on the main looper. */
    static void load(final Ad ad, final AdListener listener) {
        LOADS.add(ad.getClass().getSimpleName() + ":" + ad.getPlacementId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(ad);
                    listener.onLoggingImpression(ad);
                }
            }
        });
    }
}
