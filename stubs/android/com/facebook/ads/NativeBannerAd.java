// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. A native banner loads as a native ad does (see NativeAd).
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAd {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
