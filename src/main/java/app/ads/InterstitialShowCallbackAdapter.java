package app.ads;

import d.g.b.a.a.l;

public class InterstitialShowCallbackAdapter extends l {
    public final AdManager.InterstitialShowCallback owner;

    public InterstitialShowCallbackAdapter(AdManager.InterstitialShowCallback owner) {
        this.owner = owner;
    }

    // Resets the ad state and loads a new ad.
    @Override
    public void a() {
        // The flags are cleared before loadAdxFull runs, so it sees no ad pending or loaded.
        AdManager.isAdxFullPending = false;
        AdManager.isAdxFullLoad = false;
        this.owner.adManager.loadAdxFull(this.owner.listener);
    }

    @Override
    public void c() {
        // Only the pending flag drops; isAdxFullLoad is left as is.
        AdManager.isAdxFullPending = false;
    }

    @Override
    public void b(d.g.b.a.a.a_2 adError) {
        AdManager.isAdxFullPending = false;
    }
}
