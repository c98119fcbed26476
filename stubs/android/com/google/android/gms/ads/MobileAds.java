// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), not the real library: an ad
// service is not rebuilt here. Loads report a loaded blank ad on the main looper, shows report shown
// then dismissed; no network. MobileAds.LOADS / SHOWS record what was asked, for tests.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MobileAds {
    /** "Kind:unitId" of every load asked for, in order. */
    public static final List<String> LOADS = new ArrayList<>();
    /** "Kind:unitId" of every show asked for, in order. */
    public static final List<String> SHOWS = new ArrayList<>();
    public static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Stand-in only: runs r on the main looper. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
