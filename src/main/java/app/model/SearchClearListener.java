/*
 * Handles the search screen's clear button. A tap on a non-empty field empties it. A tap on an
 * empty field hides the soft keyboard if the input method is active, then finishes the activity.
 */
package app.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import brivador.blackmusicplayer.activity.BlackPlayerSearchActivity;

public class SearchClearListener implements View.OnClickListener {
    public final EditText searchField;
    public final BlackPlayerSearchActivity activity;
    public SearchClearListener(BlackPlayerSearchActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(searchField.getText().toString())) {
            InputMethodManager imm =
                    (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                // The keyboard is hidden through the tapped view's window token, with flag 0 for
                // no special hide behaviour.
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            activity.finish();
        } else {
            searchField.setText("");
        }
    }
}
