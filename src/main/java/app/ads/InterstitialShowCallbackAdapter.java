package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialShowCallbackAdapter extends FullScreenContentCallback {
    public final AdManager.AdxInterstitialLoadCallback owner;

    public InterstitialShowCallbackAdapter(AdManager.AdxInterstitialLoadCallback owner) {
        this.owner = owner;
    }

    // Resets the ad state and loads a new ad.
    @Override
    public void onAdDismissedFullScreenContent() {
        // The flags are cleared before loadAdxInterstitial runs, so it sees no ad pending or loaded.
        AdManager.isAdxFullPending = false;
        AdManager.isAdxFullLoad = false;
        this.owner.adManager.loadAdxInterstitial(this.owner.adManager.activity, this.owner.context);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Only the pending flag drops; isAdxFullLoad is left as is.
        AdManager.isAdxFullPending = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        AdManager.isAdxFullPending = false;
    }
}
