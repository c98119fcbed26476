package app.ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class NativeBannerAdListener extends AdListener {
    public final RelativeLayout adContainer;
    public final AdView adView;

    public NativeBannerAdListener(AdManager adManager, RelativeLayout adContainer, AdView adView) {
        this.adContainer = adContainer;
        this.adView = adView;
    }

    // Puts the loaded banner into its container.
    @Override
    public void onAdLoaded() {
        // A refresh loads again into the view already placed; adding it a second time would throw.
        if (this.adView.getParent() == null) {
            this.adContainer.addView(this.adView);
        }
    }

    @Override
    public void onAdImpression() {
    }

    // Hides and clears the container when no banner can be shown.
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        // The container leaves the layout; colour 0 clears its background.
        this.adContainer.setVisibility(View.GONE);
        this.adContainer.setBackgroundColor(0);
        this.adContainer.removeAllViews();
    }
}
