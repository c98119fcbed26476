/*
 * Turns the remote config response into stored ad settings and then lets the splash screen
 * continue. onSuccess splits the body into 46 positional fields, writes each to the activity's
 * preferences editor with a resource or literal fallback for empty entries, and commits once at
 * the end. It then sets the app-open manager's ad unit, starts interstitial and native loads
 * through the activity's adHelper, and calls scheduleStart. A parse error stops the remaining
 * writes and a network failure writes nothing, yet each outcome ends in scheduleStart.
 */
package app.config;

import brivador.musicplayer.blackmusicplayer.MyApplication;
import brivador.musicplayer.blackmusicplayer.R;
import brivador.musicplayer.blackmusicplayer.SplashMainActivity;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class RemoteConfigResponseHandler extends AsyncHttpResponseHandler {
    /**
     * Supplies editor for writes, preferences for reads, resources for fallbacks and adHelper for
     * loads; the reads after the commit see the new values only if editor and preferences belong
     * to the same file.
     */
    public final SplashMainActivity activity;

    public RemoteConfigResponseHandler(SplashMainActivity activity) {
        this.activity = activity;
    }

    // The response is an '@'-separated list of ad settings; empty entries fall back to defaults.
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Fields are positional, so inserting or dropping one on the server shifts every later
        // key. A body with fewer than 46 fields throws ArrayIndexOutOfBoundsException partway, and
        // the catch skips the commit, leaving the values put so far uncommitted.
        try {
            // The body is decoded with the platform default charset. All 46 fields, indices 0 to
            // 45, must be present. The limit -1 keeps trailing empty fields, so a body ending in
            // '@' still has them and they fall back like any other empty field.
            String[] configArray = new String(responseBody).split("@", -1);
            // Values are trimmed before parsing, so " true " counts; Boolean.parseBoolean gives
            // true only for "true" in any letter case, so "yes" or "1" store false just like an
            // empty field.
            if (configArray[0].trim().equals("")) {
                this.activity.editor.putBoolean("isSplash", false);
            } else {
                this.activity.editor.putBoolean("isSplash", Boolean.parseBoolean(configArray[0].trim()));
            }
            if (configArray[1].trim().equals("")) {
                // Empty ad unit ids fall back to ids bundled in the app's string resources; field
                // 1 empty stores R.string.Abanner.
                this.activity.editor.putString("ABanner", this.activity.getResources().getString(R.string.Abanner));
            } else {
                this.activity.editor.putString("ABanner", configArray[1].trim());
            }
            if (configArray[2].trim().equals("")) {
                this.activity.editor.putString("AFull", this.activity.getResources().getString(R.string.Afull));
            } else {
                this.activity.editor.putString("AFull", configArray[2].trim());
            }
            if (configArray[3].trim().equals("")) {
                this.activity.editor.putString("ANative", this.activity.getResources().getString(R.string.Anative));
            } else {
                this.activity.editor.putString("ANative", configArray[3].trim());
            }
            if (configArray[4].trim().equals("")) {
                this.activity.editor.putString("AReward", this.activity.getResources().getString(R.string.AReward));
            } else {
                this.activity.editor.putString("AReward", configArray[4].trim());
            }
            // Fields 5 to 8 are flags stored under the isA...Show keys; empty or any text other
            // than "true" stores false.
            if (configArray[5].trim().equals("")) {
                this.activity.editor.putBoolean("isABannerShow", false);
            } else {
                this.activity.editor.putBoolean("isABannerShow", Boolean.parseBoolean(configArray[5].trim()));
            }
            if (configArray[6].trim().equals("")) {
                this.activity.editor.putBoolean("isAFullShow", false);
            } else {
                this.activity.editor.putBoolean("isAFullShow", Boolean.parseBoolean(configArray[6].trim()));
            }
            if (configArray[7].trim().equals("")) {
                this.activity.editor.putBoolean("isANativeShow", false);
            } else {
                this.activity.editor.putBoolean("isANativeShow", Boolean.parseBoolean(configArray[7].trim()));
            }
            if (configArray[8].trim().equals("")) {
                this.activity.editor.putBoolean("isARewardShow", false);
            } else {
                this.activity.editor.putBoolean("isARewardShow", Boolean.parseBoolean(configArray[8].trim()));
            }
            // Fields 9 to 12 repeat the id pattern for the F keys, each with its own resource
            // fallback.
            if (configArray[9].trim().equals("")) {
                this.activity.editor.putString("FBanner", this.activity.getResources().getString(R.string.Fbanner));
            } else {
                this.activity.editor.putString("FBanner", configArray[9].trim());
            }
            if (configArray[10].trim().equals("")) {
                this.activity.editor.putString("FFull", this.activity.getResources().getString(R.string.Ffull));
            } else {
                this.activity.editor.putString("FFull", configArray[10].trim());
            }
            if (configArray[11].trim().equals("")) {
                this.activity.editor.putString("FNative", this.activity.getResources().getString(R.string.Fnative));
            } else {
                this.activity.editor.putString("FNative", configArray[11].trim());
            }
            if (configArray[12].trim().equals("")) {
                this.activity.editor.putString("FBNativeBanner", this.activity.getResources().getString(R.string.Fnativebanner));
            } else {
                this.activity.editor.putString("FBNativeBanner", configArray[12].trim());
            }
            // Fields 13 to 16 are the flags for the four F ids, parsed the same way.
            if (configArray[13].trim().equals("")) {
                this.activity.editor.putBoolean("isFBannerShow", false);
            } else {
                this.activity.editor.putBoolean("isFBannerShow", Boolean.parseBoolean(configArray[13].trim()));
            }
            if (configArray[14].trim().equals("")) {
                this.activity.editor.putBoolean("isFFullShow", false);
            } else {
                this.activity.editor.putBoolean("isFFullShow", Boolean.parseBoolean(configArray[14].trim()));
            }
            if (configArray[15].trim().equals("")) {
                this.activity.editor.putBoolean("isFNativeShow", false);
            } else {
                this.activity.editor.putBoolean("isFNativeShow", Boolean.parseBoolean(configArray[15].trim()));
            }
            if (configArray[16].trim().equals("")) {
                this.activity.editor.putBoolean("isFBNativeBannerShow", false);
            } else {
                this.activity.editor.putBoolean("isFBNativeBannerShow", Boolean.parseBoolean(configArray[16].trim()));
            }
            // From field 17 on, most string fallbacks are literal markers such as "blank" instead
            // of resource ids, so readers of these keys get the marker text rather than a unit id.
            if (configArray[17].trim().equals("")) {
                this.activity.editor.putString("BackNative", "blank");
            } else {
                this.activity.editor.putString("BackNative", configArray[17].trim());
            }
            // The key is spelled DeleteNatve and must be read back with that exact spelling.
            if (configArray[18].trim().equals("")) {
                this.activity.editor.putString("DeleteNatve", "blank");
            } else {
                this.activity.editor.putString("DeleteNatve", configArray[18].trim());
            }
            if (configArray[19].trim().equals("")) {
                this.activity.editor.putString("ShareNative", "blank");
            } else {
                this.activity.editor.putString("ShareNative", configArray[19].trim());
            }
            // Reward falls back to "nowatch", not "blank".
            if (configArray[20].trim().equals("")) {
                this.activity.editor.putString("Reward", "nowatch");
            } else {
                this.activity.editor.putString("Reward", configArray[20].trim());
            }
            if (configArray[21].trim().equals("")) {
                this.activity.editor.putString("EditNative", "blank");
            } else {
                this.activity.editor.putString("EditNative", configArray[21].trim());
            }
            if (configArray[22].trim().equals("")) {
                this.activity.editor.putString("PreviewAds", "blank");
            } else {
                this.activity.editor.putString("PreviewAds", configArray[22].trim());
            }
            // ExportAds, field 23, is a flag placed between string fields; only its position tells
            // the parser which kind it is.
            if (configArray[23].trim().equals("")) {
                this.activity.editor.putBoolean("ExportAds", false);
            } else {
                this.activity.editor.putBoolean("ExportAds", Boolean.parseBoolean(configArray[23].trim()));
            }
            if (configArray[24].trim().equals("")) {
                this.activity.editor.putString("ExportNative", "blank");
            } else {
                this.activity.editor.putString("ExportNative", configArray[24].trim());
            }
            if (configArray[25].trim().equals("")) {
                this.activity.editor.putBoolean("isFailLoad", false);
            } else {
                this.activity.editor.putBoolean("isFailLoad", Boolean.parseBoolean(configArray[25].trim()));
            }
            if (configArray[26].trim().equals("")) {
                this.activity.editor.putString("AllBanner", "blank");
            } else {
                this.activity.editor.putString("AllBanner", configArray[26].trim());
            }
            if (configArray[27].trim().equals("")) {
                this.activity.editor.putString("AllFull", "blank");
            } else {
                this.activity.editor.putString("AllFull", configArray[27].trim());
            }
            // The key TreadingFull is stored with this spelling.
            if (configArray[28].trim().equals("")) {
                this.activity.editor.putString("TreadingFull", "blank");
            } else {
                this.activity.editor.putString("TreadingFull", configArray[28].trim());
            }
            if (configArray[29].trim().equals("")) {
                this.activity.editor.putString("NewFull", "blank");
            } else {
                this.activity.editor.putString("NewFull", configArray[29].trim());
            }
            if (configArray[30].trim().equals("")) {
                this.activity.editor.putString("SpecialFull", "blank");
            } else {
                this.activity.editor.putString("SpecialFull", configArray[30].trim());
            }
            if (configArray[31].trim().equals("")) {
                this.activity.editor.putString("SuggestedFull", "blank");
            } else {
                this.activity.editor.putString("SuggestedFull", configArray[31].trim());
            }
            if (configArray[32].trim().equals("")) {
                this.activity.editor.putString("AnimatedFull", "blank");
            } else {
                this.activity.editor.putString("AnimatedFull", configArray[32].trim());
            }
            if (configArray[33].trim().equals("")) {
                this.activity.editor.putBoolean("ExportLegendAds", false);
            } else {
                this.activity.editor.putBoolean("ExportLegendAds", Boolean.parseBoolean(configArray[33].trim()));
            }
            // Fields 33 to 35 are plain flags that default to false.
            if (configArray[34].trim().equals("")) {
                this.activity.editor.putBoolean("mainBackFull", false);
            } else {
                this.activity.editor.putBoolean("mainBackFull", Boolean.parseBoolean(configArray[34].trim()));
            }
            if (configArray[35].trim().equals("")) {
                this.activity.editor.putBoolean("isShowError", false);
            } else {
                this.activity.editor.putBoolean("isShowError", Boolean.parseBoolean(configArray[35].trim()));
            }
            // Field 36 goes back to a resource fallback, R.string.AdXfull, unlike the literal
            // markers before it.
            if (configArray[36].trim().equals("")) {
                this.activity.editor.putString("AdXFull", this.activity.getResources().getString(R.string.AdXfull));
            } else {
                this.activity.editor.putString("AdXFull", configArray[36].trim());
            }
            if (configArray[37].trim().equals("")) {
                this.activity.editor.putBoolean("isShowAdxFull", false);
            } else {
                this.activity.editor.putBoolean("isShowAdxFull", Boolean.parseBoolean(configArray[37].trim()));
            }
            if (configArray[38].trim().equals("")) {
                this.activity.editor.putString("MainFull", "blank");
            } else {
                this.activity.editor.putString("MainFull", configArray[38].trim());
            }
            // Field 39 is stored trimmed or as the resource default, but the check after the
            // commit compares the manager's id with the raw untrimmed field.
            if (configArray[39].trim().equals("")) {
                this.activity.editor.putString("AppOpenId", this.activity.getResources().getString(R.string.AppOpenId));
            } else {
                this.activity.editor.putString("AppOpenId", configArray[39].trim());
            }
            if (configArray[40].trim().equals("")) {
                this.activity.editor.putBoolean("isShowAppOpen", false);
            } else {
                this.activity.editor.putBoolean("isShowAppOpen", Boolean.parseBoolean(configArray[40].trim()));
            }
            // Fields 41 and 42 use resource fallbacks, and fields 43 and 44 are their flags.
            if (configArray[41].trim().equals("")) {
                this.activity.editor.putString("AxBanner", this.activity.getResources().getString(R.string.Axbanner));
            } else {
                this.activity.editor.putString("AxBanner", configArray[41].trim());
            }
            if (configArray[42].trim().equals("")) {
                this.activity.editor.putString("AxNative", this.activity.getResources().getString(R.string.Axnative));
            } else {
                this.activity.editor.putString("AxNative", configArray[42].trim());
            }
            if (configArray[43].trim().equals("")) {
                this.activity.editor.putBoolean("isAxBannerShow", false);
            } else {
                this.activity.editor.putBoolean("isAxBannerShow", Boolean.parseBoolean(configArray[43].trim()));
            }
            if (configArray[44].trim().equals("")) {
                this.activity.editor.putBoolean("isAxNativeShow", false);
            } else {
                this.activity.editor.putBoolean("isAxNativeShow", Boolean.parseBoolean(configArray[44].trim()));
            }
            // The last field, 45, falls back to "none" rather than "blank"; any fields past it are
            // ignored.
            if (configArray[45].trim().equals("")) {
                this.activity.editor.putString("MainNative", "none");
            } else {
                this.activity.editor.putString("MainNative", configArray[45].trim());
            }
            // commit writes every pending value synchronously, so the preference reads below see
            // this response's settings.
            this.activity.editor.commit();
            this.activity.editor.apply();
            // With isShowAppOpen true, the manager keeps its id when that equals raw field 39 and
            // otherwise takes the stored AppOpenId. For example, if the manager holds "abc" and
            // field 39 is " abc ", the strings differ, so the trimmed "abc" is set again.
            if (this.activity.preferences.getBoolean("isShowAppOpen", false)) {
                if (!MyApplication.appOpenManager.getAdUnitId().equals(configArray[39])) {
                    MyApplication.appOpenManager.setAdUnitId(this.activity.preferences.getString("AppOpenId", this.activity.getResources().getString(R.string.AppOpenId)));
                }
            } else {
                // With the flag false or missing, the manager's id is set to the empty string
                // whatever field 39 held.
                MyApplication.appOpenManager.setAdUnitId("");
            }
            // Loads begin only once the settings are committed and the app-open id is settled.
            this.activity.adHelper.loadAdxInterstitial(this.activity, this.activity.getApplicationContext());
            this.activity.adHelper.loadAdmobInterstitial(this.activity, this.activity.getApplicationContext());
            this.activity.adHelper.loadNativeAd(this.activity.getApplicationContext());
            // The splash ad is the AdMob interstitial, shown by the splash only when isSplash is
            // true; a load already pending or done is not repeated.
            if (this.activity.preferences.getBoolean("isSplash", false)) {
                this.activity.adHelper.loadAdmobInterstitial(this.activity, this.activity.getApplicationContext());
            }
            // On success the splash continues only after every setting is stored and the loads are
            // requested.
            this.activity.scheduleStart();
        } catch (Exception e) {
            // Any exception thrown above, such as from a body with too few fields, still lets the
            // splash continue.
            this.activity.scheduleStart();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // On a network or HTTP error nothing is written, so settings from an earlier successful
        // response, if any, stay in place and the splash continues.
        this.activity.scheduleStart();
    }
}
