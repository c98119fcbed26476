/*
 * Lets the user pick a skin picture from a three-column grid and turn skin pictures on or off,
 * saving both choices in the package-named SharedPreferences. onCreate reads the saved skin index
 * and on/off flag, wires up the grid adapter and the listeners, and then fills a banner slot
 * according to an ad-network setting in the default preferences. The adapter draws each tile's
 * check mark from savedSkin. A tile click updates savedSkin and the stored "myskin" value, then
 * rebinds the old tile and the new one.
 */
package brivador.blackmusicplayer.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ActivityListenerHub;
import app.ads.AdManager;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.musicplayer.blackmusicplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

@SuppressLint("NewApi")
public class BlackSettingPicActivity extends AppCompatActivity {
	public RecyclerView skinList;

	public AdManager adManager;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public SwitchCompat skinToggle;
	/**
	 * Copy of "skinpicopen" taken at start-up and read only in onCreate; later changes go straight
	 * from the switch to the preferences.
	 */
	public boolean skinPicOpen;
	/**
	 * Index into BlackPlayerMainActivity.themeNames of the tile tapped last; the click handler
	 * uses it to rebind the tile that was checked before.
	 */
	public int selectedSkin;
	/**
	 * Index of the tile that shows a checked box; it is set equal to selectedSkin on each click
	 * and written to "myskin".
	 */
	public int savedSkin;
	public ImageView backButton;
	public ImageView shadeView;
	public SharedPreferences defaultPrefs;
	public SharedPreferences.Editor defaultEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources resources = super.getResources();
		// Applying a default Configuration before inflating gives this screen default values, such
		// as a font scale of 1, instead of the device's current settings.
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());

		setContentView(R.layout.setting_skin_list);
		getSupportActionBar().hide();
		ActivityListenerHub.getInstance().activities.add(this);

		prefs = this.getSharedPreferences(this.getPackageName(), 0);
		prefsEditor = this.prefs.edit();
		skinToggle = (SwitchCompat) findViewById(R.id.setting_pic_off);
		backButton = (ImageView) findViewById(R.id.set_skinpic_back);
		skinList = (RecyclerView) findViewById(R.id.set_skinpic_list);
		shadeView = (ImageView) findViewById(R.id.set_skinpic_shade);

		// Both indices start from the stored skin, or 0 if none was saved, so the first click
		// knows which tile to uncheck.
		savedSkin = selectedSkin = prefs.getInt("myskin", 0);
		skinPicOpen = prefs.getBoolean("skinpicopen", false);

		skinList.setLayoutManager(new GridLayoutManager(this, 3));
		skinList.setAdapter(new SkinAdapter());


		skinToggle.setChecked(skinPicOpen);

		// The overlay is shown over the grid only while skin pictures are off.
		if (!skinPicOpen) {
			shadeView.setVisibility(View.VISIBLE);
		}

		skinToggle.setOnClickListener(new SkinSwitchListener());
		backButton.setOnClickListener(new BackClickListener());

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultEditor = defaultPrefs.edit();
		adManager = new AdManager(getApplicationContext());
		RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.rl_ads);
		// The "ShareNative" value picks the banner network. Any value other than the five handled
		// here, including the "blank" default, hides the ad slot.
		if (defaultPrefs.getString("ShareNative", "blank").equals("admob")) {
			adManager.loadAdmobBanner(getApplicationContext(), adlayout, false);
		} else if (defaultPrefs.getString("ShareNative", "blank").equals("fb")) {
			adManager.loadFacebookBanner(getApplicationContext(), adlayout, false, AdSize.BANNER_HEIGHT_90);
		} else if (defaultPrefs.getString("ShareNative", "blank").equals("adx")) {
			adManager.loadAdxBanner(getApplicationContext(), adlayout, false);
		} else if (defaultPrefs.getString("ShareNative", "blank").equals("both")) {
			// In "both" mode the stored flag alternates on each visit. With the default false,
			// this visit loads AdMob and stores true; the next visit loads Adx and stores false.
			if (defaultPrefs.getBoolean("ShareNativeBanner", false)) {
				defaultEditor.putBoolean("ShareNativeBanner", false);
				adManager.loadAdxBanner(getApplicationContext(), adlayout, false);
			} else {
				defaultEditor.putBoolean("ShareNativeBanner", true);
				adManager.loadAdmobBanner(getApplicationContext(), adlayout, false);
			}
			defaultEditor.apply();
			defaultEditor.commit();
		} else if (defaultPrefs.getString("ShareNative", "blank").equals("tripple")) {
			// In "tripple" mode the key holds this visit's network and is moved on to the next
			// one, so three visits load AdMob, Adx and then Facebook. An unknown stored name loads
			// nothing and leaves the key as it is.
			if (defaultPrefs.getString("ShareNativedata1", "admob").equals("admob")) {
				defaultEditor.putString("ShareNativedata1", "adx");
				adManager.loadAdmobBanner(getApplicationContext(), adlayout, false);
			} else if (defaultPrefs.getString("ShareNativedata1", "admob").equals("adx")) {
				defaultEditor.putString("ShareNativedata1", "fb");
				adManager.loadAdxBanner(getApplicationContext(), adlayout, false);
			} else if (defaultPrefs.getString("ShareNativedata1", "admob").equals("fb")) {
				defaultEditor.putString("ShareNativedata1", "admob");
				adManager.loadFacebookBanner(getApplicationContext(), adlayout, false, AdSize.BANNER_HEIGHT_90);
			}
			defaultEditor.apply();
			defaultEditor.commit();
		} else {
			adlayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	public class SkinSwitchListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The switch has already flipped when the click arrives, so isChecked gives the new
			// state. Turning it either way clears the custom-picture and skin-colour flags.
			prefsEditor.putBoolean("skinpicopen", skinToggle.isChecked());
			prefsEditor.putBoolean("skinpiccustomopen", false);
			prefsEditor.putBoolean("myskincoloropen", false);
			prefsEditor.putBoolean("night", false);

			// On clears skinfade, hides the overlay and leaves night false. Off sets night to true
			// and shows the overlay.
			if (skinToggle.isChecked()) {
				prefsEditor.putBoolean("skinfade", false);
				shadeView.setVisibility(View.GONE);
			} else {
				prefsEditor.putBoolean("night", true);
				shadeView.setVisibility(View.VISIBLE);
			}
			// commit writes synchronously, so the new flags are stored before the listener
			// returns.
			prefsEditor.commit();
		}

	}

	public class SkinAdapter extends RecyclerView.Adapter {

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			SkinViewHolder holder = (SkinViewHolder) viewHolder;
			// Only the tile at savedSkin is checked, and rebinding is what clears the old check
			// mark.
			holder.checkBox.setChecked(savedSkin == position);
			// The asset file name is the theme name at this position plus ".jpg", so the tile
			// order follows themeNames.
			RequestBuilder<Drawable> request = Glide.with(getApplicationContext())
					.load("file:///android_asset/" + BlackPlayerMainActivity.themeNames[position] + ".jpg");
			request.centerCrop();
			request.into(holder.skinImage);
		}

		@Override
		public int getItemCount() {
			return BlackPlayerMainActivity.themeNames.length;
		}

		@Override
		public SkinViewHolder onCreateViewHolder(ViewGroup parent, int i) {
			return new SkinViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_skin_list_item, parent, false));
		}

		public class SkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public final View view;
			public final ImageView skinImage;
			public AppCompatCheckBox checkBox;

			public SkinViewHolder(View view) {
				super(view);
				this.view = view;
				skinImage = (ImageView) view.findViewById(R.id.main_skin_item_iv);
				checkBox = (AppCompatCheckBox) view.findViewById(R.id.main_skin_item_cb);
				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// The first notify uses the old selection, so that tile rebinds unchecked; the
				// second marks the new one. Example: with 2 selected, tapping tile 5 rebinds tile
				// 2 unchecked and tile 5 checked, and stores 5 as "myskin".
				SkinAdapter.this.notifyItemChanged(outerActivity().selectedSkin);
				selectedSkin = getAdapterPosition();
				SkinAdapter.this.notifyItemChanged(outerActivity().selectedSkin);
				savedSkin = selectedSkin;
				prefsEditor.putInt("myskin", savedSkin);
				prefsEditor.commit();
			}
		}

		final BlackSettingPicActivity outerActivity() {
			return BlackSettingPicActivity.this;
		}
	}
}
