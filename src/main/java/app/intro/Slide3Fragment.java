/*
 * An intro slide whose button asks for permission to write system settings. From API 23 this is
 * checked with Settings.System.canWrite and granted on the system screen for this package. Below
 * API 23 it is checked and requested as an ordinary permission. Both paths use request code 101 on
 * the static AppIntroActivity.instance, and a click does nothing once the permission is held.
 */
package app.intro;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import brivador.blackmusicplayer.settings.AppIntroActivity;
import brivador.musicplayer.blackmusicplayer.R;

public class Slide3Fragment extends Fragment {

    public ImageView permissionButton;


    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.custom_slide3, container, false);


        permissionButton = (ImageView) view.findViewById(R.id.btn_grant_permission);
        permissionButton.setOnClickListener(new GrantWriteSettingsClickListener());
        return view;
    }


    public class GrantWriteSettingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // checkSelfPermission returns 0 for granted, so a non-zero result means the permission
            // is still missing.
            if (Build.VERSION.SDK_INT >= 23
                    ? !Settings.System.canWrite(AppIntroActivity.instance)
                    : ContextCompat.checkSelfPermission(AppIntroActivity.instance, "android.permission.WRITE_SETTINGS") != 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent settings = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                    // The "package:" URI opens the settings screen for this app only.
                    settings.setData(Uri.parse("package:" + AppIntroActivity.instance.getPackageName()));
                    // The outcome comes back to the intro activity's onActivityResult with code
                    // 101, not to this fragment.
                    AppIntroActivity.instance.startActivityForResult(settings, 101);
                } else {
                    ActivityCompat.requestPermissions(AppIntroActivity.instance, new String[]{"android.permission.WRITE_SETTINGS"}, 101);
                }
            }

        }
    }
}
