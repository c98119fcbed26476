// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {
    /** A blank view standing for the rendered native ad. */
    public static View render(Context context, NativeAd nativeAd) {
        AudienceNetworkAds.SHOWS.add("NativeAd:" + nativeAd.getPlacementId());
        return new FrameLayout(context);
    }
}
