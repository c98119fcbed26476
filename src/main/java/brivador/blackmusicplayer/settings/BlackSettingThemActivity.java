/*
 * Shows the available player themes as a horizontal strip of thumbnails and stores the chosen
 * position under the "skinpicindex" preference, which BlackActivity reads to pick its player
 * layout. The adapter's thumbnail count and images come from
 * BlackPlayerMainActivity.themeDrawables. selectedIndex is shared by the adapter and its view
 * holders: binding uses it to tick one checkbox, and a tap updates it, writes it back and closes
 * the screen. The back button also closes the screen, without saving.
 */
package brivador.blackmusicplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brivador.blackmusicplayer.activity.BlackPlayerMainActivity;
import brivador.musicplayer.blackmusicplayer.R;

import app.config.ActivityListenerHub;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class BlackSettingThemActivity extends AppCompatActivity {

    /**
     * Opens the app-wide preferences file named after the package; BlackActivity reads the same
     * file and key.
     */
    public SharedPreferences prefs;
    public ImageView backButton;
    public RecyclerView recyclerView;

    /**
     * Position of the ticked thumbnail, loaded from the stored value (default 0); it decides the
     * checkbox in onBindViewHolder and is the value written on a tap.
     */
    public int selectedIndex;

    public SharedPreferences.Editor editor;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_theme_list);
        getSupportActionBar().hide();
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();

        ActivityListenerHub.getInstance().activities.add(this);

        backButton = (ImageView) findViewById(R.id.setting_them_list_back);
        selectedIndex=prefs.getInt("skinpicindex",0);
        recyclerView = (RecyclerView) findViewById(R.id.setting_them_list_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new ThemeAdapter());
        // Brings the saved theme into view, since the strip may be wider than the screen.
        recyclerView.scrollToPosition(selectedIndex);
        backButton.setOnClickListener(new FinishClickListener());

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

    public class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }


    public class ThemeAdapter extends RecyclerView.Adapter {
        public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public final ImageView iconView;
            public final View rootView;
            public AppCompatCheckBox checkBox;

            public ThemeViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                iconView = (ImageView)itemView.findViewById(R.id.setting_theme_item_iv);
                checkBox=(AppCompatCheckBox)itemView.findViewById(R.id.setting_theme_item_cb);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping the theme that is already selected skips the write and only closes the
                // screen.
                if (selectedIndex != getAdapterPosition()) {
                    // The old position is notified before selectedIndex is overwritten, so both
                    // the previously ticked row and the tapped row rebind and swap their checkbox
                    // states.
                    ThemeAdapter.this.notifyItemChanged(selectedIndex);
                    ThemeAdapter.this.notifyItemChanged(getAdapterPosition());
                    selectedIndex = getAdapterPosition();
                    editor.putInt("skinpicindex", selectedIndex);
                    // commit writes synchronously, so the new index is stored before finish()
                    // returns to the player screen that reads it.
                    editor.commit();

                }
                finish();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_theme_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThemeViewHolder _holder = (ThemeViewHolder)holder;
            _holder.checkBox.setChecked(selectedIndex==position?true:false);
            // Glide loads the drawable at the same position as the row, center-cropped; any
            // exception is caught and dropped, leaving that thumbnail without an image.
            try {
                RequestBuilder<Drawable> imageRequest = Glide.with(getApplicationContext()).load(BlackPlayerMainActivity.themeDrawables[position]);
                imageRequest.centerCrop();
                imageRequest.into(_holder.iconView);
            } catch (Exception e) {}

        }

        @Override
        public int getItemCount() {
            // One thumbnail per entry in the shared drawable array.
            return BlackPlayerMainActivity.themeDrawables.length;
        }
    }
}
