/*
 * Manages the app's interstitial, native and banner ads from AdMob, AdX and Facebook.
 * Interstitials live in static fields, so every AdManager instance shares them; pending and loaded
 * flags stop a second request while one is in flight or an ad is waiting. Each show method shows
 * an interstitial only once one has loaded. Each native or banner method reads its show flag and
 * unit id from the prefs, falling back to a string resource for the id. It then either hides the
 * container or builds an ad view and loads it with a listener that places it. loadNativeAd fills
 * preloadedNative ahead of time, and the next full-size loadAdmobNative uses it up.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import brivador.musicplayer.blackmusicplayer.R;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads and shows the AdMob, AdX and Facebook ads of every screen. Unit ids and show flags come
 * from the default prefs that RemoteConfigResponseHandler writes. Interstitials are shared by all
 * screens; the last activity given to a load shows them.
 */
public class AdManager {
    /**
     * Pending is set when a request starts and cleared by either callback. Load is set on success
     * and makes later load calls return early.
     */
    public static boolean isAdmobFullPending;
    public static boolean isAdmobFullLoad;
    public static boolean isAdxFullPending;
    public static boolean isAdxFullLoad;
    /**
     * Static, so an interstitial loaded through one AdManager can be shown through another.
     */
    public static InterstitialAd admobFull;
    public static InterstitialAd adxFull;
    /**
     * Non-null from the start of a load until the ad is dismissed or fails, so it also marks a
     * load that is still running.
     */
    public static com.facebook.ads.InterstitialAd fbFull;
    /** The AdMob native loaded ahead by loadNativeAd, placed by the next full-size loadAdmobNative. */
    public static AdView preloadedNative;

    public final Context context;
    public final SharedPreferences prefs;
    /**
     * The activity interstitials are shown on. It stays null when the constructor gets a
     * non-activity context and no load call has passed one yet; until then the AdMob and AdX show
     * methods do nothing.
     */
    public Activity activity;

    public AdManager(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    // Interstitials

    public void loadAdmobInterstitial(Activity activity, Context context) {
        // Assigned before the early return, so even a skipped load moves the shown ad to this
        // activity.
        this.activity = activity;
        // Skips when a request is running, when an ad is already held, or when the flag is off (a
        // missing flag reads as off).
        if (isAdmobFullPending || isAdmobFullLoad || !prefs.getBoolean("isAFullShow", false)) {
            return;
        }
        // Set before the asynchronous load, so a second call made before the callback answers
        // returns early.
        isAdmobFullPending = true;
        // The unit id comes from the "AFull" pref, else from the Afull string resource.
        InterstitialAd.load(context, prefs.getString("AFull", context.getString(R.string.Afull)), new AdRequest.Builder().build(), new AdmobInterstitialLoadCallback(this, context));
    }

    public void loadAdxInterstitial(Activity activity, Context context) {
        this.activity = activity;
        if (isAdxFullPending || isAdxFullLoad || !prefs.getBoolean("isShowAdxFull", false)) {
            return;
        }
        // Same guard as AdMob, with its own flags, so the two networks load independently.
        isAdxFullPending = true;
        InterstitialAd.load(context, prefs.getString("AdXFull", context.getString(R.string.AdXfull)), new AdRequest.Builder().build(), new AdxInterstitialLoadCallback(this, context));
    }

    public void loadFacebookInterstitial(Activity activity, final Context context) {
        this.activity = activity;
        if (fbFull != null || !prefs.getBoolean("isFFullShow", false)) {
            return;
        }
        // Assigned before loadAd, so a repeated call during the load sees it non-null and returns.
        fbFull = new com.facebook.ads.InterstitialAd(context, prefs.getString("FFull", context.getString(R.string.Ffull)));
        fbFull.setAdListener(new AbstractAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Must be cleared before the reload, because loadFacebookInterstitial returns at
                // once while fbFull is set.
                fbFull = null;
                // Reloads for the latest activity held by the manager, not the one that started
                // this load.
                loadFacebookInterstitial(AdManager.this.activity, context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Clearing on error lets a later load call try again.
                fbFull = null;
            }
        });
        fbFull.loadAd();
    }

    public void showAdmobInterstitial() {
        // Needs all three conditions; with no activity yet, nothing shows and nothing fails.
        if (isAdmobFullLoad && admobFull != null && activity != null) {
            admobFull.show(activity);
        }
    }

    public void showAdxInterstitial() {
        if (isAdxFullLoad && adxFull != null && activity != null) {
            adxFull.show(activity);
        }
    }

    public void showFacebookInterstitial() {
        // isAdLoaded is needed because fbFull is set as soon as the load starts.
        if (fbFull != null && fbFull.isAdLoaded()) {
            fbFull.show();
        }
    }

    // Natives and banners: a loaded ad goes into its container, a failed or switched-off one hides it.

    /** Loads the AdMob native ahead, so that a later full-size slot shows at once. */
    public void loadNativeAd(Context context) {
        // No container is involved here, so a switched-off flag hides nothing; it just loads
        // nothing.
        if (preloadedNative != null || !prefs.getBoolean("isANativeShow", false)) {
            return;
        }
        // Medium rectangle, the size the full-size native slot asks for, so the preload fits it.
        final AdView adView = newAdView(context, prefs.getString("ANative", context.getString(R.string.Anative)), AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Kept only on success, so after a failed preload preloadedNative stays null and
                // the next call tries again.
                preloadedNative = adView;
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** small picks the 100dp high form, else the medium rectangle. */
    public void loadAdmobNative(Context context, Activity activity, RelativeLayout container, boolean small) {
        // Small slots never take the preload, since it is medium-rectangle sized.
        if (!small && preloadedNative != null) {
            container.addView(preloadedNative);
            // Cleared once placed, so the same view is never added to a second container and the
            // next loadNativeAd preloads a new one.
            preloadedNative = null;
            return;
        }
        // Uses the activity as the view's context, and true routes the view to the native-slot
        // listener.
        loadAdView(activity, container, prefs.getBoolean("isANativeShow", false), prefs.getString("ANative", context.getString(R.string.Anative)), small ? AdSize.LARGE_BANNER : AdSize.MEDIUM_RECTANGLE, true);
    }

    public void loadAdxNative(Context context, Activity activity, RelativeLayout container, boolean small) {
        loadAdView(activity, container, prefs.getBoolean("isAxNativeShow", false), prefs.getString("AxNative", context.getString(R.string.Axnative)), small ? AdSize.LARGE_BANNER : AdSize.MEDIUM_RECTANGLE, true);
    }

    /** small picks the 50dp banner, else the 100dp one. */
    public void loadAdmobBanner(Context context, RelativeLayout container, boolean small) {
        // false selects BannerAdListener; the given context builds the view.
        loadAdView(context, container, prefs.getBoolean("isABannerShow", false), prefs.getString("ABanner", context.getString(R.string.Abanner)), small ? AdSize.BANNER : AdSize.LARGE_BANNER, false);
    }

    public void loadAdxBanner(Context context, RelativeLayout container, boolean small) {
        loadAdView(context, container, prefs.getBoolean("isAxBannerShow", false), prefs.getString("AxBanner", context.getString(R.string.Axbanner)), small ? AdSize.BANNER : AdSize.LARGE_BANNER, false);
    }

    public void loadFacebookBanner(Context context, final RelativeLayout container, boolean small, com.facebook.ads.AdSize adSize) {
        // The Facebook slots check their flags here rather than in loadAdView, because they build
        // Facebook ad objects instead of an AdMob AdView.
        if (!prefs.getBoolean("isFBannerShow", false)) {
            hide(container);
            return;
        }
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, prefs.getString("FBanner", context.getString(R.string.Fbanner)), adSize);
        adView.setAdListener(new FacebookSlotListener(container) {
            @Override
            public View render() {
                // The banner view itself is the rendered view.
                return adView;
            }
        });
        adView.loadAd();
    }

    public void loadFacebookNative(Context context, final Activity activity, final RelativeLayout container) {
        if (!prefs.getBoolean("isFNativeShow", false)) {
            hide(container);
            return;
        }
        final NativeAd nativeAd = new NativeAd(activity, prefs.getString("FNative", context.getString(R.string.Fnative)));
        nativeAd.setAdListener(new FacebookSlotListener(container) {
            @Override
            public View render() {
                // Rendering waits for onAdLoaded, because the native view is built from the loaded
                // ad's content.
                return NativeAdView.render(activity, nativeAd);
            }
        });
        nativeAd.loadAd();
    }

    public void loadFacebookNativeBanner(Context context, final Activity activity, final RelativeLayout container, final NativeBannerAdView.Type type, boolean small) {
        if (!prefs.getBoolean("isFBNativeBannerShow", false)) {
            hide(container);
            return;
        }
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, prefs.getString("FBNativeBanner", context.getString(R.string.Fnativebanner)));
        nativeBannerAd.setAdListener(new FacebookSlotListener(container) {
            @Override
            public View render() {
                return NativeBannerAdView.render(activity, nativeBannerAd, type);
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Shared by every AdMob and AdX native and banner slot. A switched-off slot is hidden without
     * any request being made.
     */
    public final void loadAdView(Context viewContext, RelativeLayout container, boolean show, String adUnitId, AdSize adSize, boolean nativeSlot) {
        if (!show) {
            hide(container);
            return;
        }
        AdView adView = newAdView(viewContext, adUnitId, adSize);
        // Both listener kinds receive the container and the view, so they can place or hide it
        // when the load answers.
        adView.setAdListener(nativeSlot ? new NativeBannerAdListener(this, container, adView) : new BannerAdListener(this, container, adView));
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static AdView newAdView(Context context, String adUnitId, AdSize adSize) {
        // AdView needs its size and unit id set before loadAd, which is why newAdView sets both
        // before returning.
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        return adView;
    }

    /**
     * GONE frees the slot's space, 0 makes the background transparent, and removeAllViews drops
     * any ad left by an earlier load.
     */
    public static void hide(RelativeLayout container) {
        container.setVisibility(View.GONE);
        container.setBackgroundColor(0);
        container.removeAllViews();
    }

    /** Puts the rendered Facebook ad into its container once loaded; hides the container on an error. */
    public abstract static class FacebookSlotListener extends AbstractAdListener {
        public final RelativeLayout container;

        public FacebookSlotListener(RelativeLayout container) {
            this.container = container;
        }

        /**
         * Called only from onAdLoaded, so an implementation may rely on the ad being loaded.
         */
        public abstract View render();

        @Override
        public void onAdLoaded(Ad ad) {
            container.addView(render());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Uses the outer static hide, the same path a switched-off slot takes.
            hide(container);
        }
    }

    /** Keeps the loaded AdMob interstitial; its adapter reloads it after it is dismissed. */
    public static class AdmobInterstitialLoadCallback extends InterstitialAdLoadCallback {
        /**
         * Neither field is read in this class's own callbacks; both are reachable through the
         * callback handed to the adapter.
         */
        public final AdManager adManager;
        public final Context context;

        public AdmobInterstitialLoadCallback(AdManager adManager, Context context) {
            this.adManager = adManager;
            this.context = context;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            // The static fields are stored before the adapter is attached, so a show call right
            // after this finds the ad ready.
            admobFull = ad;
            isAdmobFullLoad = true;
            isAdmobFullPending = false;
            ad.setFullScreenContentCallback(new InterstitialLoadCallbackAdapter(this));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // Leaves the loaded flag false and clears pending, so the next load call makes a new
            // request.
            admobFull = null;
            isAdmobFullPending = false;
        }
    }

    /** Keeps the loaded AdX interstitial; its adapter reloads it after it is dismissed. */
    public static class AdxInterstitialLoadCallback extends InterstitialAdLoadCallback {
        public final AdManager adManager;
        public final Context context;

        public AdxInterstitialLoadCallback(AdManager adManager, Context context) {
            this.adManager = adManager;
            this.context = context;
        }

        @Override
        public void onAdLoaded(InterstitialAd ad) {
            adxFull = ad;
            isAdxFullLoad = true;
            isAdxFullPending = false;
            // AdX attaches InterstitialShowCallbackAdapter, a different adapter class from the
            // AdMob callback's.
            ad.setFullScreenContentCallback(new InterstitialShowCallbackAdapter(this));
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // As with AdMob, clearing pending lets a later call retry.
            adxFull = null;
            isAdxFullPending = false;
        }
    }
}
