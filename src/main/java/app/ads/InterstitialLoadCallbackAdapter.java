package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialLoadCallbackAdapter extends FullScreenContentCallback {
    public final AdManager.AdmobInterstitialLoadCallback owner;

    public InterstitialLoadCallbackAdapter(AdManager.AdmobInterstitialLoadCallback owner) {
        this.owner = owner;
    }

    // Resets the ad state and loads a new ad.
    @Override
    public void onAdDismissedFullScreenContent() {
        // The flags are cleared before loadAdmobInterstitial runs, so it sees no ad pending or loaded.
        AdManager.isAdmobFullPending = false;
        AdManager.isAdmobFullLoad = false;
        this.owner.adManager.loadAdmobInterstitial(this.owner.adManager.activity, this.owner.context);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Only the pending flag drops; isAdmobFullLoad keeps its value.
        AdManager.isAdmobFullPending = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdManager.isAdmobFullPending = false;
    }
}
