/*
 * Runs a settings screen where the user picks one background skin mode (night, fade, solid colour,
 * bundled picture or a custom picked image). Each choice is stored as a boolean flag in the
 * package-named SharedPreferences, and the background is redrawn through a BackgroundColorCycler
 * after every change. onCreate restores the checkboxes from the stored flags, wires the click
 * listeners and configures the shared image picker; the picked image path comes back through
 * onActivityResult, and a chosen colour comes back through the ColorChooserDialog callback.
 * Separately, values in the default SharedPreferences choose which ad networks load native and
 * full-screen ads, and extra keys there rotate between networks from one call to the next.
 */
package brivador.blackmusicplayer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.app.AppCompatActivity;

import brivador.blackmusicplayer.imagepicker.ui.BlackImageGridActivity;
import brivador.blackmusicplayer.imagepicker.view.CropImageView;
import brivador.musicplayer.blackmusicplayer.R;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.bumptech.glide.Glide;

import app.config.ActivityListenerHub;
import app.ads.AdManager;
import common.core.picker.ImagePickerConfig;
import common.core.picker.bean.ImageItem;
import common.core.picker.loader.ImageLoader;
import app.intro.BackgroundColorCycler;
import app.intro.BlackSettingBackListener;
import common.core.settings.PrivacyPolicyListener;

import java.util.ArrayList;

/**
 * The five skin checkboxes act as mutually exclusive modes. Turning one on clears the others, both
 * on screen and in preferences. Turning the picture, colour or night mode off enables night or
 * fade instead.
 */
public class BlackSettingActivity extends AppCompatActivity implements ColorChooserDialog.ColorCallback {
    /**
     * Package-named preferences holding the skin flags ("night", "skinfade", "myskincoloropen",
     * "skinpicopen", "skinpiccustomopen") plus the saved colour and custom image path; the skin
     * helper reads the same instance.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public AdManager adManager;
    //inflat widgets and objects
    public ImageView backgroundImage, backButton;
    public AppCompatCheckedTextView skinFadeCheck, nightCheck, skinColorCheck, customSkinCheck, skinPicCheck;
    public ImagePickerConfig imagePickerConfig;
    public TextView skinColorLabel, skinPicLabel, scanSongsText, themeText, privacyPolicyText;
    public BackgroundColorCycler skinHelper;
    /**
     * Passed to startActivityForResult for the image picker and checked again in onActivityResult,
     * so both sides must use this field.
     */
    public int requestCode = 100;
    /**
     * Default preferences that hold the ad configuration, kept apart from the skin flags above.
     */
    public SharedPreferences defaultPreferences;
    public SharedPreferences.Editor defaultEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Updates the resources with a Configuration reset by setToDefaults before the layout is
        // inflated, so inflation uses those default values rather than the one the system
        // supplied.
        final Resources resources = super.getResources();
        final Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        setContentView(R.layout.activity_setting);
        getSupportActionBar().hide();
        ActivityListenerHub.getInstance().activities.add(this);
        preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        editor = preferences.edit();
        backgroundImage = (ImageView) findViewById(R.id.setting_bg);
        backButton = (ImageView) findViewById(R.id.setting_back);
        skinFadeCheck = (AppCompatCheckedTextView) findViewById(R.id.set_personal_skinfade);
        nightCheck = (AppCompatCheckedTextView) findViewById(R.id.set_personal_night);
        skinColorCheck = (AppCompatCheckedTextView) findViewById(R.id.set_personal_skincolor_ct);
        skinColorLabel = (TextView) findViewById(R.id.set_personal_skincolor_rl);
        customSkinCheck = (AppCompatCheckedTextView) findViewById(R.id.set_personal_skincustum_ct);
        scanSongsText = (TextView) findViewById(R.id.set_scanner_songs);
        skinPicCheck = (AppCompatCheckedTextView) findViewById(R.id.set_personal_skinpic_ct);
        skinPicLabel = (TextView) findViewById(R.id.set_personal_skinpic_tv);
        themeText = (TextView) findViewById(R.id.setting_theme_cotent);
        privacyPolicyText = (TextView) findViewById(R.id.set_privacypolicy);

        // Built after the views are bound because it needs the background ImageView; it shares the
        // preferences above, so every commit made by a listener is visible to its applySkin call.
        skinHelper = new BackgroundColorCycler(backgroundImage, this, preferences);

        // Singleton picker settings. They must be set before CustomSkinClickListener launches the
        // picker, which reads them.
        imagePickerConfig = ImagePickerConfig.getInstance();
        imagePickerConfig.imageLoader = new GlideImageLoader();
        imagePickerConfig.showCamera = false;
        imagePickerConfig.showVideos = false;
        // Up to nine images can be selected, but onActivityResult uses only the first one.
        imagePickerConfig.multiSelect = true;
        imagePickerConfig.enableCrop = true;
        imagePickerConfig.maxCount = 9;
        imagePickerConfig.cropShape = CropImageView.CropShape.RECTANGLE;
        // The crop box and the output are both 720x1280, a 9:16 portrait frame, so the crop is
        // saved without rescaling.
        imagePickerConfig.cropWidth = 720;
        imagePickerConfig.cropHeight = 1280;
        imagePickerConfig.outputWidth = 720;
        imagePickerConfig.outputHeight = 1280;

        //check the last saved states
        skinHelper.applySkin();
        // Default values for unset keys: night is true and every other flag is false, so a first
        // launch shows night mode checked. onRestart uses the same defaults.
        nightCheck.setChecked(preferences.getBoolean("night", true));
        skinFadeCheck.setChecked(preferences.getBoolean("skinfade", false));
        skinColorCheck.setChecked(preferences.getBoolean("myskincoloropen", false));
        customSkinCheck.setChecked(preferences.getBoolean("skinpiccustomopen", false));
        skinPicCheck.setChecked(preferences.getBoolean("skinpicopen", false));

        //set listeners
        skinPicLabel.setOnClickListener(new PicClickListener());
        // The checkbox switches picture mode on or off, while the label beside it only opens the
        // picture screen, and only when that mode is on.
        skinPicCheck.setOnClickListener(new SkinPicClickListener());
        themeText.setOnClickListener(new ThemeClickListener());
        skinColorCheck.setOnClickListener(new SkinColorClickListener());
        skinColorLabel.setOnClickListener(new SkinColorChooserClickListener());
        customSkinCheck.setOnClickListener(new CustomSkinClickListener());
        skinFadeCheck.setOnClickListener(new SkinFadeClickListener());
        nightCheck.setOnClickListener(new NightClickListener());
        scanSongsText.setOnClickListener(new ScanClickListener());
        backButton.setOnClickListener(new BlackSettingBackListener(BlackSettingActivity.this));
        privacyPolicyText.setOnClickListener(new PrivacyPolicyListener(BlackSettingActivity.this));

        // Default preferences used below to pick the ad networks; the editor also stores the
        // rotation state.
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        defaultEditor = defaultPreferences.edit();
        adManager = new AdManager(getApplicationContext());
        //Native Ads
        final RelativeLayout admobNativeContainer = (RelativeLayout) findViewById(R.id.ad_container);
        // "ExportNative" names the network for the native ad. When the key is unset it reads as
        // "blank", which matches no branch and falls through to hiding the container.
        if (defaultPreferences.getString("ExportNative", "blank").equals("admob")) {
            adManager.loadAdmobNative(BlackSettingActivity.this, this, admobNativeContainer, false);
        } else if (defaultPreferences.getString("ExportNative", "blank").equals("fb")) {
            adManager.loadFacebookNative(BlackSettingActivity.this, this, admobNativeContainer);
        } else if (defaultPreferences.getString("ExportNative", "blank").equals("adx")) {
            adManager.loadAdxNative(BlackSettingActivity.this, this, admobNativeContainer, false);
        } else if (defaultPreferences.getString("ExportNative", "blank").equals("both")) {
            // Alternates between two networks across creations of this screen. For example, an
            // unset flag reads true, so the first ad network loads and false is stored; the next
            // creation reads false, loads the other network and stores true.
            if (defaultPreferences.getBoolean("ExportNativeAds", true)) {
                adManager.loadAdmobNative(BlackSettingActivity.this, this, admobNativeContainer, false);
                defaultEditor.putBoolean("ExportNativeAds", false);
            } else {
                adManager.loadAdxNative(BlackSettingActivity.this, this, admobNativeContainer, false);
                defaultEditor.putBoolean("ExportNativeAds", true);
            }
            // Saves the flipped flag so the next onCreate picks the other branch.
            defaultEditor.commit();
            defaultEditor.apply();
        } else if (defaultPreferences.getString("ExportNative", "blank").equals("tripple")) {
            // Three-way rotation. The stored value names the network for this creation, and the
            // next one is written back: "admob" → "adx" → "fb" → "admob". Any other stored value
            // loads nothing and writes nothing.
            if (defaultPreferences.getString("ExportNativeAdsdata", "admob").equals("admob")) {
                defaultEditor.putString("ExportNativeAdsdata", "adx");
                adManager.loadAdmobNative(BlackSettingActivity.this, this, admobNativeContainer, false);
            } else if (defaultPreferences.getString("ExportNativeAdsdata", "admob").equals("adx")) {
                defaultEditor.putString("ExportNativeAdsdata", "fb");
                adManager.loadAdxNative(BlackSettingActivity.this, this, admobNativeContainer, false);
            } else if (defaultPreferences.getString("ExportNativeAdsdata", "admob").equals("fb")) {
                defaultEditor.putString("ExportNativeAdsdata", "admob");
                adManager.loadFacebookNative(BlackSettingActivity.this, this, admobNativeContainer);
            }
            defaultEditor.apply();
            defaultEditor.commit();
        } else {
            // Any other value, including an unset key, leaves no native ad, so the empty container
            // is collapsed.
            admobNativeContainer.setVisibility(View.GONE);
        }
        //Full screen ads
        if (defaultPreferences.getString("AnimatedFull", "blank").equals("admob")) {
            adManager.loadAdmobInterstitial(BlackSettingActivity.this, getApplicationContext());
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("fb")) {
            adManager.loadFacebookInterstitial(BlackSettingActivity.this, getApplicationContext());
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("adx")) {
            adManager.loadAdxInterstitial(BlackSettingActivity.this, getApplicationContext());
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("both")) {
            // With "both", two interstitials are loaded so that showFullAd can alternate between
            // them.
            adManager.loadAdmobInterstitial(BlackSettingActivity.this, getApplicationContext());
            adManager.loadAdxInterstitial(BlackSettingActivity.this, getApplicationContext());
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("triple")) {
            // With "triple", all three interstitials are loaded because showFullAd rotates through
            // all three networks.
            adManager.loadAdxInterstitial(BlackSettingActivity.this, getApplicationContext());
            adManager.loadAdmobInterstitial(BlackSettingActivity.this, getApplicationContext());
            adManager.loadFacebookInterstitial(BlackSettingActivity.this, getApplicationContext());
        }
    }

    @Override
    public void onColorSelection(ColorChooserDialog dialog, int selectedColor) {
        // Stores the picked colour and redraws at once. The dialog is only reachable while
        // skin-colour mode is on, so the helper can apply the colour right away.
        editor.putInt("myskincolor", selectedColor);
        editor.commit();
        skinHelper.applySkin();
    }

    /**
     * Shows the interstitial for the network chosen by "AnimatedFull", matching what onCreate
     * loaded. "both" alternates using the "AnimatedFullAds" flag (true shows the first network and
     * stores false). "triple" rotates "admob" → "adx" → "fb" using "AnimatedFullAdsdata". An unset
     * or unknown value shows nothing.
     */
    public final void showFullAd() {
        if (defaultPreferences.getString("AnimatedFull", "blank").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("both")) {
            if (defaultPreferences.getBoolean("AnimatedFullAds", true)) {
                adManager.showAdmobInterstitial();
                defaultEditor.putBoolean("AnimatedFullAds", false);
            } else {
                adManager.showAdxInterstitial();
                defaultEditor.putBoolean("AnimatedFullAds", true);
            }
            defaultEditor.commit();
            defaultEditor.apply();
        } else if (defaultPreferences.getString("AnimatedFull", "blank").equals("triple")) {
            if (defaultPreferences.getString("AnimatedFullAdsdata", "admob").equals("admob")) {
                adManager.showAdmobInterstitial();
                defaultEditor.putString("AnimatedFullAdsdata", "adx");
            } else if (defaultPreferences.getString("AnimatedFullAdsdata", "admob").equals("adx")) {
                adManager.showAdxInterstitial();
                defaultEditor.putString("AnimatedFullAdsdata", "fb");
            } else if (defaultPreferences.getString("AnimatedFullAdsdata", "admob").equals("fb")) {
                adManager.showFacebookInterstitial();
                defaultEditor.putString("AnimatedFullAdsdata", "admob");
            }
            defaultEditor.commit();
            defaultEditor.apply();
        }
    }


    /**
     * Adapter the image picker uses to draw thumbnails. It ignores the requested width and height
     * and lets Glide size the image to the view. It loads through the application context, so
     * requests follow the application lifecycle rather than this activity's.
     */
    public class GlideImageLoader implements ImageLoader {
        @Override
        public void loadImage(Activity activity, String path, ImageView imageView, int width, int height) {
            Glide.with(BlackSettingActivity.this.getApplicationContext()).load(path).into(imageView);
        }
    }

    public class PicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Does nothing unless picture mode is on. The full-screen ad, when "isShowAdxFull" is
            // set, is shown after the picture screen is started.
            if (skinPicCheck.isChecked()) {
                startActivity(new Intent(BlackSettingActivity.this, BlackSettingPicActivity.class));
                if (defaultPreferences.getBoolean("isShowAdxFull", false)) {
                    showFullAd();
                }
            }
        }
    }

    public class SkinPicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles first, so isChecked below reports the new state.
            skinPicCheck.toggle();
            if (skinPicCheck.isChecked()) {
                editor.putBoolean("skinfade", false);
                // The skinpicopen value written here is replaced by the putBoolean after the
                // if/else, because the editor keeps the last value written for each key before
                // commit.
                editor.putBoolean("skinpicopen", false);
                editor.putBoolean("night", false);
                editor.putBoolean("skinpiccustomopen", false);
                editor.putBoolean("myskincoloropen", false);
                nightCheck.setChecked(false);
                skinFadeCheck.setChecked(false);
                skinColorCheck.setChecked(false);
                customSkinCheck.setChecked(false);
            } else {
                // Turning picture mode off enables night mode, so a skin mode stays active.
                editor.putBoolean("night", true);
                nightCheck.setChecked(true);
            }
            editor.putBoolean("skinpicopen", skinPicCheck.isChecked());
            editor.commit();
            // Commits before applySkin, because the helper reads the flags back from preferences.
            skinHelper.applySkin();
        }
    }

    public class ScanClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the song-scan screen; unlike the picture and theme screens, no ad is shown
            // here.
            startActivity(new Intent(BlackSettingActivity.this, BlackSettingScanActivity.class));
        }
    }

    public class ThemeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(BlackSettingActivity.this, BlackSettingThemActivity.class));
            // The ad is shown only when "isShowAdxFull" is true, after the theme screen has been
            // started.
            if (defaultPreferences.getBoolean("isShowAdxFull", false)) {
                showFullAd();
            }
        }
    }

    public class SkinColorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            skinColorCheck.toggle();
            if (skinColorCheck.isChecked()) {
                // Lets the colour label open the chooser again; onActivityResult turns this off
                // when a custom image is chosen.
                skinColorLabel.setClickable(true);
                editor.putBoolean("skinfade", false);
                editor.putBoolean("skinpicopen", false);
                editor.putBoolean("night", false);
                editor.putBoolean("skinpiccustomopen", false);
                editor.putBoolean("skinpicopen", false);
                nightCheck.setChecked(false);
                skinFadeCheck.setChecked(false);
                skinPicCheck.setChecked(false);
                customSkinCheck.setChecked(false);
            } else {
                // Turning colour mode off falls back to night mode, like the picture listener
                // does.
                editor.putBoolean("night", true);
                nightCheck.setChecked(true);
            }
            editor.putBoolean("myskincoloropen", skinColorCheck.isChecked());
            editor.commit();
            skinHelper.applySkin();
        }
    }

    public class SkinColorChooserClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The chooser opens only while colour mode is on; this check runs even though the
            // label's clickable state is also changed elsewhere.
            if (skinColorCheck.isChecked()) {
                // Uses the app name string as the dialog title and preselects the stored colour,
                // or -769226 when none is saved. The result returns through onColorSelection
                // because this activity is the ColorCallback.
                new ColorChooserDialog.Builder(BlackSettingActivity.this, R.string.app_name)
                        .preselect(preferences.getInt("myskincolor", -769226)).show(BlackSettingActivity.this);
            }
        }
    }

    public class CustomSkinClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The two paths differ. If custom mode is on, the click turns it off and switches to
            // fade. If it is off, the click does not check it; it only launches the picker, and
            // the box is checked in onActivityResult once an image returns, so a cancelled pick
            // leaves it unchecked.
            if (customSkinCheck.isChecked()) {
                customSkinCheck.toggle();
                editor.putBoolean("skinpiccustomopen", customSkinCheck.isChecked());
                editor.putBoolean("skinfade", true);
                editor.commit();
                skinFadeCheck.setChecked(true);
                skinHelper.applySkin();
            } else {
                // Uses the requestCode field so that onActivityResult accepts the result.
                startActivityForResult(new Intent(BlackSettingActivity.this, BlackImageGridActivity.class), requestCode);
            }
        }
    }

    public class SkinFadeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Turning fade on clears every other mode. Turning it off writes only skinfade=false
            // and leaves the other flags unchanged.
            skinFadeCheck.toggle();
            editor.putBoolean("skinfade", skinFadeCheck.isChecked());
            if (skinFadeCheck.isChecked()) {
                editor.putBoolean("night", false);
                editor.putBoolean("myskincoloropen", false);
                editor.putBoolean("skinpicopen", false);
                editor.putBoolean("skinpiccustomopen", false);
                editor.putBoolean("skinpicopen", false);
                skinColorCheck.setChecked(false);
                nightCheck.setChecked(false);
                customSkinCheck.setChecked(false);
                skinPicCheck.setChecked(false);
            }
            editor.commit();
            skinHelper.applySkin();
        }
    }

    public class NightClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            nightCheck.toggle();
            // Turning night on clears every other mode. Turning it off enables fade instead, so a
            // mode stays active.
            editor.putBoolean("night", nightCheck.isChecked());
            if (nightCheck.isChecked()) {
                editor.putBoolean("skinfade", false);
                editor.putBoolean("myskincoloropen", false);
                editor.putBoolean("skinpicopen", false);
                editor.putBoolean("skinpicopen", false);
                editor.putBoolean("skinpiccustomopen", false);
                skinColorCheck.setChecked(false);
                skinFadeCheck.setChecked(false);
                customSkinCheck.setChecked(false);
                skinPicCheck.setChecked(false);
            } else {
                editor.putBoolean("skinfade", true);
                skinFadeCheck.setChecked(true);
            }
            editor.commit();
            skinHelper.applySkin();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1004, with data present and the request code sent by
        // CustomSkinClickListener, is handled; any other result, such as a cancelled pick, changes
        // nothing.
        if (resultCode == 1004 && data != null && requestCode == this.requestCode) {
            ArrayList<ImageItem> images =
                    (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // Needs at least one item with a non-empty path. Only the first item's path becomes
            // the background, however many were selected.
            if (images != null && images.size() > 0) {
                if (images.get(0).path.length() > 0) {
                    // The checkbox was unchecked when the picker was launched (the else branch of
                    // CustomSkinClickListener), so this toggle checks it; the stored flag then
                    // follows the checkbox.
                    customSkinCheck.toggle();
                    editor.putBoolean("skinpiccustomopen", customSkinCheck.isChecked());
                    editor.putString("skinpiccustom", images.get(0).path);
                    // Disables the colour label while a custom image is the background, and turns
                    // every other mode off below.
                    skinColorLabel.setClickable(false);
                    editor.putBoolean("myskincoloropen", false);
                    editor.putBoolean("skinfade", false);
                    editor.putBoolean("skinpicopen", false);
                    editor.putBoolean("night", false);
                    skinPicCheck.setChecked(false);
                    nightCheck.setChecked(false);
                    skinFadeCheck.setChecked(false);
                    skinColorCheck.setChecked(false);
                    // Commits before applySkin so the helper sees the new path and flags.
                    editor.commit();
                    skinHelper.applySkin();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the ad, when "mainBackFull" is set, is shown while
        // this screen is already finishing.
        super.onBackPressed();
        if (defaultPreferences.getBoolean("mainBackFull", false)) {
            showFullAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Re-reads every flag with the same defaults as onCreate whenever this screen comes back
        // from being stopped, so the checkboxes and the background match whatever was stored while
        // it was hidden.
        skinPicCheck.setChecked(preferences.getBoolean("skinpicopen", false));
        customSkinCheck.setChecked(preferences.getBoolean("skinpiccustomopen", false));
        nightCheck.setChecked(preferences.getBoolean("night", true));
        skinFadeCheck.setChecked(preferences.getBoolean("skinfade", false));
        skinColorCheck.setChecked(preferences.getBoolean("myskincoloropen", false));
        // Redraws the background from the re-read flags before the restart completes.
        skinHelper.applySkin();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
