// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50,
        HEIGHT_100,
        HEIGHT_120
    }

    /** A blank view standing for the rendered native banner ad. */
    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        AudienceNetworkAds.SHOWS.add("NativeBannerAd:" + nativeBannerAd.getPlacementId());
        return new FrameLayout(context);
    }
}
