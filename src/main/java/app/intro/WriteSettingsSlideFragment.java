/*
 * The last intro slide. Its button checks the write-settings permission in the same way as the
 * earlier slide. When the permission is held, the click opens the main player activity, stores
 * false under "isIntro" in the default preferences, shows a full-screen ad and finishes the intro
 * activity. Otherwise it shows a toast.
 */
package app.intro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.blackmusicplayer.settings.AppIntroActivity;
import brivador.musicplayer.blackmusicplayer.R;

public class WriteSettingsSlideFragment extends Fragment {

    public ImageView permissionButton;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.custom_slide4, container, false);

        // The preferences and editor are created each time the view is created, and the click
        // listener reuses them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        prefsEditor = prefs.edit();
        permissionButton = (ImageView) view.findViewById(R.id.btn_grant_permission);
        permissionButton.setOnClickListener(new GrantSettingsClickListener());
        return view;
    }

    public class GrantSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // The same check as the request slide: canWrite from API 23, otherwise a
            // checkSelfPermission result of 0, meaning granted.
            if (Build.VERSION.SDK_INT >= 23
                    ? Settings.System.canWrite(AppIntroActivity.instance)
                    : ContextCompat.checkSelfPermission(AppIntroActivity.instance, "android.permission.WRITE_SETTINGS") == 0) {
                // The main activity is started before the intro activity finishes, so the task is
                // never left empty.
                Intent intent = new Intent(getActivity().getApplicationContext(), BlackPlayerMainActivity.class);
                startActivity(intent);

                prefsEditor.putBoolean("isIntro", false);

                // commit writes synchronously, so the flag is stored before finish() runs.
                prefsEditor.commit();
                prefsEditor.apply();

                // The ad is shown through the static intro instance just before that instance
                // finishes.
                AppIntroActivity.instance.showFullAds();
                AppIntroActivity.instance.finish();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Please Allow Require Permission!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
