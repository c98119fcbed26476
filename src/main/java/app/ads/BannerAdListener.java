package app.ads;

import android.widget.RelativeLayout;

import d.g.b.a.a.i;
import d.g.b.a.a.m;

public class BannerAdListener extends d.g.b.a.a.c_2 {
    public final RelativeLayout adContainer;
    public final i adView;

    public BannerAdListener(AdManager adManager, RelativeLayout adContainer, i adView) {
        this.adContainer = adContainer;
        this.adView = adView;
    }

    // Puts the loaded banner into its container.
    @Override
    public void e() {
        // adView must not already have a parent, or addView throws.
        this.adContainer.addView(this.adView);
    }

    @Override
    public void d() {
    }

    // Hides and clears the container when no banner can be shown.
    @Override
    public void c(m adError) {
        // 8 is View.GONE, so the container takes no space; colour 0 is transparent.
        this.adContainer.setVisibility(8);
        this.adContainer.setBackgroundColor(0);
        this.adContainer.removeAllViews();
    }
}
