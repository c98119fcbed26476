/*
 * A click listener that forwards every click to the held settings activity's onBackPressed, so a
 * view behaves like the system Back button.
 */
package app.intro;

import android.view.View;

import brivador.blackmusicplayer.settings.BlackSettingActivity;

public class BlackSettingBackListener implements View.OnClickListener {

    public final BlackSettingActivity settingsActivity;


    public BlackSettingBackListener(BlackSettingActivity blackSettingActivity) {
        this.settingsActivity = blackSettingActivity;
    }

    @Override
    public void onClick(View v) {
        settingsActivity.onBackPressed();
    }
}
