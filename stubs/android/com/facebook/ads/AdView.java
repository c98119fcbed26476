// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** A blank banner view. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(this, adListener);
    }
}
