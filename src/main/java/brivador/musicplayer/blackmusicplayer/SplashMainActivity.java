/*
 * Shows a splash screen, posts the package name to a remote endpoint, then opens either the intro
 * screen or the main player. When offline it schedules the navigation runnable directly after 2
 * seconds; when online, the request's response handler is given this activity. The runnable
 * navigates only while the window has focus; otherwise it just sets runnableDone, and regaining
 * focus later posts a replacement runnable 1 second out. Permission and settings callbacks call
 * postPackageInfo again once access is granted.
 */
package brivador.musicplayer.blackmusicplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.blackmusicplayer.settings.AppIntroActivity;

import app.ads.AdManager;
import app.config.RemoteConfigResponseHandler;
import app.model.NetworkChecker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class SplashMainActivity extends AppCompatActivity {
    public Handler handler;
    public Runnable splashRunnable;
    /**
     * Set by the first splash runnable after it runs, whether or not it navigated;
     * onWindowFocusChanged reads it to decide whether to post a replacement.
     */
    public boolean runnableDone = false;
    /**
     * Tracks the latest focus state, so the first runnable starts the next screen only while this
     * window has focus.
     */
    public boolean windowFocused = false;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public AdManager adHelper;
    public String baseUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_main);
        getSupportActionBar().hide();
        runnableDone = false;
        windowFocused = false;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        adHelper = new AdManager(getApplicationContext());
        baseUrl = getString(R.string.base_url).replace("encode", "").replace("X", "").replace("x", "").replace("Y", "").replace("y", "").replace("T", "");

        handler = new Handler();
        splashRunnable = new Runnable() {
            @Override
            public void run() {
                if (windowFocused) {
                    Intent intentMain;
                    // isIntro defaults to true, so with no stored value the intro screen is
                    // opened.
                    if (preferences.getBoolean("isIntro", true)) {
                        intentMain = new Intent(SplashMainActivity.this, AppIntroActivity.class);
                    } else {
                        intentMain = new Intent(SplashMainActivity.this, BlackPlayerMainActivity.class);
                    }
                    SplashMainActivity.this.startActivity(intentMain);
                    // The interstitial is shown only when isSplash is true (default false), after
                    // the next activity has been started.
                    if (preferences.getBoolean("isSplash", false)) {
                        adHelper.showAdmobInterstitial();
                    }
                    finish();
                }
                runnableDone = true;
            }
        };
        postPackageInfo();
    }

    public void postPackageInfo() {
        // Offline, no request is made and navigation is scheduled at once; online, the next step
        // is left to RemoteConfigResponseHandler.
        if (NetworkChecker.instance.isOnline(getApplicationContext())) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("PName", "" + getPackageName());
            client.post("https://" + baseUrl + "DemoVendor.php", params, new RemoteConfigResponseHandler(this));
        } else {
            scheduleStart();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Removing the pending runnable keeps a delayed navigation from opening the next
            // screen after the user backs out.
            handler.removeCallbacks(splashRunnable);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        // Only after the earlier runnable has already run does regaining focus post a fresh one
        // 1000 ms later.
        if (runnableDone && hasFocus) {
            this.handler = new Handler();
            this.splashRunnable = new Runnable() {
                public void run() {
                    Intent intentMain;
                    if (preferences.getBoolean("isIntro", true)) {
                        intentMain = new Intent(SplashMainActivity.this, AppIntroActivity.class);
                    } else {
                        intentMain = new Intent(SplashMainActivity.this, BlackPlayerMainActivity.class);
                    }

                    SplashMainActivity.this.startActivity(intentMain);
                    if (preferences.getBoolean("isSplash", false)) {
                        adHelper.showAdmobInterstitial();
                    }
                    finish();
                }
            };
            this.handler.postDelayed(this.splashRunnable, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    postPackageInfo();
                } else {
                    Toast.makeText(this, "Setting Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 201:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    boolean canWrite = false;
                    // From API 23, system-settings write access is a special grant checked with
                    // Settings.System.canWrite.
                    if (Build.VERSION.SDK_INT >= 23) {
                        canWrite = Settings.System.canWrite(this);
                    } else if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS") == PackageManager.PERMISSION_GRANTED) {
                        canWrite = true;
                    }
                    if (!canWrite) {
                        // On API 23+ this opens the system write-settings screen for this package,
                        // and the result returns to onActivityResult with code 101. Older versions
                        // request the permission, and the reply lands in case 101 above.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, 101);
                        } else
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_SETTINGS"}, 101);
                    }
                    if (canWrite){
                        postPackageInfo();
                    }
                } else {
                    Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    public void scheduleStart() {
        handler.postDelayed(splashRunnable, 2000);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // postPackageInfo is retried only if write access is actually granted on return.
        if (requestCode == 101 && Settings.System.canWrite(this)) {
            Log.d("TAG", "MainActivity.CODE_WRITE_SETTINGS_PERMISSION success");
            postPackageInfo();
        }
    }
}
