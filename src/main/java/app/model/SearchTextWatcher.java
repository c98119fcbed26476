/*
 * Runs a song search on each change to the search field's text and shows the hits in the
 * activity's result list. It reads the field's current text instead of the passed sequence. It
 * queries searchHelper with source type 6 and the text as key. When there are hits, it gives the
 * list and the same source values to searchController. Empty text or no hits shows a toast, and
 * the earlier results stay on screen.
 */
package app.model;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import brivador.blackmusicplayer.activity.BlackPlayerSearchActivity;
import brivador.musicplayer.blackmusicplayer.R;

public class SearchTextWatcher implements TextWatcher {
    public final EditText searchField;
    public final BlackPlayerSearchActivity activity;

    public SearchTextWatcher(BlackPlayerSearchActivity activity, EditText searchField) {
        this.activity = activity;
        this.searchField = searchField;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String query = searchField.getText().toString();

        // Clearing the field also fires this callback, so deleting the last character shows the
        // empty-query toast.
        if (TextUtils.isEmpty(query)) {
            Toast.makeText(activity, activity.getText(R.string.eq_empty), Toast.LENGTH_SHORT).show();
        } else {
            activity.songs = activity.searchHelper.querySongs(6, query, "");

            if (activity.songs.size() != 0) {
                activity.searchController.songs = activity.songs;
                // Type 6 with the query as key is what the song adapter compares with the player's
                // list to highlight the playing row and decide whether a tap reuses the player's
                // list.
                activity.searchController.sourceType = 6;
                activity.searchController.sourceKey = query;
                activity.searchController.sourceExtra = "";
                activity.searchController.notifyDataSetChanged();
                // The adapter is set again on every non-empty result.
                activity.resultList.setAdapter(activity.searchController);
            } else {
                Toast.makeText(activity, activity.getText(R.string.search_foundnot),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

}
