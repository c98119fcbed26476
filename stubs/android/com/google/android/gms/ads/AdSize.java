// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real library: an ad
// service is not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown
// then dismissed; no network. MobileAds.LOADS / SHOWS record what was asked, for tests.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
