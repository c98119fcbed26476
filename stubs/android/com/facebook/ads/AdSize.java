// Stand-in for Facebook Audience Network (com.facebook.ads), not the real library: an ad service is
// not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown then
// dismissed; no network. AudienceNetworkAds.LOADS / SHOWS record what was asked, for tests.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90,
    RECTANGLE_HEIGHT_250
}
