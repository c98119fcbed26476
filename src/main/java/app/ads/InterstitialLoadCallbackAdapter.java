package app.ads;

import d.g.b.a.a.l;

public class InterstitialLoadCallbackAdapter extends l {
    public final AdManager.InterstitialLoadCallback owner;

    public InterstitialLoadCallbackAdapter(AdManager.InterstitialLoadCallback owner) {
        this.owner = owner;
    }

    // Resets the ad state and loads a new ad.
    @Override
    public void a() {
        // The flags are cleared before loadAdmobFull runs, so it sees no ad pending or loaded.
        AdManager.isAdmobFullPending = false;
        AdManager.isAdmobFullLoad = false;
        this.owner.adManager.loadAdmobFull(this.owner.listener);
    }

    @Override
    public void c() {
        // Only the pending flag drops; isAdmobFullLoad keeps its value.
        AdManager.isAdmobFullPending = false;
    }

    @Override
    public void b(d.g.b.a.a.a_2 adError) {
        AdManager.isAdmobFullPending = false;
    }
}
