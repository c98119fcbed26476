/*
 * Runs a first-launch intro slideshow on AppIntro2. onCreate builds the slides from whichever
 * storage and system-settings permissions are still missing, and preloads interstitial ads chosen
 * by the "NewFull" preference. When done is pressed, onDonePressed checks the write-settings
 * permission again. Only if it is granted does it start the main player activity, store "isIntro"
 * as false, show an interstitial through showFullAds and finish. The static instance and the
 * ActivityListenerHub registration expose the running activity to other code.
 */
package brivador.blackmusicplayer.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.intro.PermissionSlideFragment;
import app.intro.Slide2Fragment;
import app.intro.WriteSettingsSlideFragment;
import app.intro.Slide3Fragment;

import app.ads.AdManager;
import app.config.ActivityListenerHub;

import com.github.paolorotolo.appintro.AppIntro2;

public class AppIntroActivity extends AppIntro2 {

    /**
     * Assigned to the running activity in onCreate.
     */
    public static AppIntroActivity instance;
    public SharedPreferences prefs;
    /**
     * Created once in onCreate and shared by showFullAds and onDonePressed, so their puts go
     * through the same editor.
     */
    public SharedPreferences.Editor prefsEditor;

    public AdManager adManager;

    public Fragment permissionSlide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies a configuration reset to defaults, so resources loaded after this resolve
        // against it rather than the device's current settings.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        instance=this;
        getSupportActionBar().hide();

        ActivityListenerHub.getInstance().activities.add(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor=prefs.edit();

        adManager = new AdManager(getApplicationContext());

        permissionSlide = new PermissionSlideFragment();

        // add Permissions to first

        boolean permissionA = ContextCompat.checkSelfPermission(AppIntroActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        boolean permissionB = ContextCompat.checkSelfPermission(AppIntroActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

        // Runtime permissions only exist from API 23, so the storage slide and its request appear
        // there only, and only while either permission is denied; the 1 ties the request to the
        // first slide, which is the permission slide added just above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (permissionA || permissionB)) {
            addSlide(permissionSlide);
            askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }

        addSlide(new Slide2Fragment());

        // Slide3Fragment is shown only while write-settings access is missing, whereas
        // WriteSettingsSlideFragment is always added.
        if (!hasWriteSettingsPermission(this)){
            addSlide(new Slide3Fragment());
        }
        addSlide(new WriteSettingsSlideFragment());

        // "both" preloads two networks and "triple" preloads all three; any other value, including
        // the default "blank", preloads nothing.
        if (prefs.getString("NewFull", "blank").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (prefs.getString("NewFull", "blank").equals("fb")) {
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        } else if (prefs.getString("NewFull", "blank").equals("adx")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (prefs.getString("NewFull", "blank").equals("both")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (prefs.getString("NewFull", "blank").equals("triple")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        }
	}

    // Shows the interstitial of the configured network; "both" and "triple" rotate between networks.
   public void showFullAds() {
        if (prefs.getString("NewFull", "blank").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (prefs.getString("NewFull", "blank").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (prefs.getString("NewFull", "blank").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (prefs.getString("NewFull", "blank").equals("both")) {
            // The flag defaults to true, so the first call under "both" shows the admob ad and
            // stores false, and the next shows adx and stores true.
            if (prefs.getBoolean("NewFullAds", true)) {
                adManager.showAdmobInterstitial();
                prefsEditor.putBoolean("NewFullAds", false);
            } else {
                adManager.showAdxInterstitial();
                prefsEditor.putBoolean("NewFullAds", true);
            }
        } else if (prefs.getString("NewFull", "blank").equals("triple")) {
            // The stored network cycles admob, then adx, then fb, then back to admob, starting at
            // admob when unset; any other stored value shows nothing but still reaches the commit
            // below.
            if (prefs.getString("NewFullAdsdata", "admob").equals("admob")) {
                adManager.showAdmobInterstitial();
                prefsEditor.putString("NewFullAdsdata", "adx");
            } else if (prefs.getString("NewFullAdsdata", "admob").equals("adx")) {
                adManager.showAdxInterstitial();
                prefsEditor.putString("NewFullAdsdata", "fb");
            } else if (prefs.getString("NewFullAdsdata", "admob").equals("fb")) {
                adManager.showFacebookInterstitial();
                prefsEditor.putString("NewFullAdsdata", "admob");
            }
        } else {
            // An unknown mode returns before the commit, leaving preferences unchanged.
            return;
        }

        prefsEditor.commit();
        prefsEditor.apply();
    }

    public boolean hasWriteSettingsPermission(AppCompatActivity act){

        // From API 23, write-settings access is granted through system settings, so
        // Settings.System.canWrite is checked instead of the normal permission check used below
        // that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(act);

        return ContextCompat.checkSelfPermission(act,
                Manifest.permission.WRITE_SETTINGS)== PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Without write-settings access, the user stays on the intro and gets a toast; none of the
        // steps below run.
        if (hasWriteSettingsPermission(AppIntroActivity.this)) {
            Intent mainActivity = new Intent(AppIntroActivity.this, BlackPlayerMainActivity.class);
            startActivity(mainActivity);

            // The intro flag is cleared only after the main activity has been started.
            prefsEditor.putBoolean("isIntro", false);
            prefsEditor.commit();
            prefsEditor.apply();
            // The ad is shown after the main activity is launched but before this activity
            // finishes.
            showFullAds();
            finish();

        } else {
            Toast.makeText(getApplicationContext(), "Please Allow Require Permission! Using Back Button", Toast.LENGTH_SHORT).show();
        }
    }
}
