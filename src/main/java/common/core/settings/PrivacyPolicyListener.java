/*
 * Opens the URL held in the privacy_policy_url string resource in the app that handles web views.
 */
package common.core.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import brivador.musicplayer.blackmusicplayer.R;

/**
 * Opens the privacy-policy page in the browser.
 */
public class PrivacyPolicyListener implements View.OnClickListener {

    public final Activity activity;

    public PrivacyPolicyListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Started from the stored activity, so no new-task flag is needed.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
    }
}
