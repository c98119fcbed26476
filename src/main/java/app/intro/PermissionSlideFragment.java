/*
 * An intro slide that inflates custom_slide1 and wires its grant button to request storage read
 * and write permissions through the host activity, using request code 23. The result method
 * ignores other request codes and reads the first grant result only if there is one.
 */
package app.intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import brivador.blackmusicplayer.settings.AppIntroActivity;
import brivador.musicplayer.blackmusicplayer.R;

public class PermissionSlideFragment extends Fragment {


    public ImageView permissionButton;
    /**
     * The code sent with the request. onRequestPermissionsResult compares against it to skip
     * results for other requests.
     */
    public int permissionRequestCode = 23;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.custom_slide1, container, false);
        permissionButton = (ImageView) view.findViewById(R.id.btn_grant_permission);
        permissionButton.setOnClickListener(new GrantPermissionClickListener());
        return view;
    }



    public class GrantPermissionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // shouldShowRequestPermissionRationale exists only from API 23, so below that the
            // ternary yields false without calling it. Both branches send the same request.
            if (Build.VERSION.SDK_INT >= 23
                    ? PermissionSlideFragment.this.getActivity().shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")
                    : false) {
                // Both storage permissions are asked for in one dialog flow, on the activity
                // returned by getActivity().
                ActivityCompat.requestPermissions(PermissionSlideFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PermissionSlideFragment.this.permissionRequestCode);
            } else {
                ActivityCompat.requestPermissions(PermissionSlideFragment.this.getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, PermissionSlideFragment.this.permissionRequestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for any other request code are ignored.
        if (requestCode != PermissionSlideFragment.this.permissionRequestCode) {
            return;
        }
        // Guards against an empty result array before reading the first entry.
        if (grantResults.length > 0) {
            int i = grantResults[0];
        }

        AppIntroActivity activity = AppIntroActivity.instance;

    }
}
