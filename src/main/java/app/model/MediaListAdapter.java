/*
 * Shows category entries (genre, artist or album) in a RecyclerView and, on a tap, loads that
 * entry's songs into a SongListAdapter and swaps the category list for the song list. The owner
 * must set items and mode before the list binds, since getItemCount reads items and
 * onBindViewHolder picks the row layout by mode. A tap copies the entry's type, key and extra into
 * the song adapter, queries SongQuery with the same three values, and stores the hits both in
 * results and in the adapter's songs.
 */
package app.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ads.SongQuery;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.musicplayer.blackmusicplayer.R;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaHolder> {
    public Activity activity;
    public SongListAdapter songAdapter;
    public SongQuery library;
    public RecyclerView songList;
    public RecyclerView categoryList;
    public List<MediaItem> items;
    /**
     * A value of 4 shows only genreName with the genre placeholder, 1 shows only artistName with
     * the artist placeholder, and any other value shows artistName over albumName with the album
     * placeholder.
     */
    public int mode;
    public List<TrackInfo> results;
    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        // The holder keeps its bound entry so its click handler queries with this row's fields.
        holder.item = items.get(position);
        if (mode == 4) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(items.get(position).genreName);
            holder.subtitleView.setVisibility(View.GONE);
            Glide.with(activity.getApplicationContext()).load(items.get(position).artPath)
                    .placeholder(R.drawable.main_genre).into(holder.artView);
        } else {
            if (mode == 1) {
                Glide.with(activity.getApplicationContext()).load(items.get(position).artPath)
                        .placeholder(R.drawable.main_artist).into(holder.artView);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(items.get(position).artistName);
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                Glide.with(activity.getApplicationContext()).load(items.get(position).artPath)
                        .placeholder(R.drawable.main_album).into(holder.artView);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setVisibility(View.VISIBLE);
                // titleView is the aag_artist view and subtitleView the aag_name view, so the
                // artist goes in the first and the album in the second.
                holder.titleView.setText(items.get(position).artistName);
                holder.subtitleView.setText(items.get(position).albumName);
            }
        }
    }
    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_ag_list_item, parent, false);
        return new MediaHolder(v);
    }
    /**
     * items and mode are not set here and must be assigned before the list is shown.
     */
    public MediaListAdapter(Activity activity, SongListAdapter songs, SongQuery source,
                        RecyclerView layout, RecyclerView listLayout) {
        this.activity = activity;
        this.songAdapter = songs;
        this.library = source;
        this.songList = layout;
        this.categoryList = listLayout;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    public class MediaHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View rootView;
        public final TextView titleView;
        public final TextView subtitleView;
        public ImageView artView;
        public MediaItem item;

        public MediaHolder(View view) {
            super(view);
            rootView = view;
            subtitleView = (TextView) view.findViewById(R.id.aag_name);
            titleView = (TextView) view.findViewById(R.id.aag_artist);
            artView = (ImageView) view.findViewById(R.id.aag_icon_iv);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The song adapter gets the same type, key and extra text used for the query.
            // SongListAdapter compares these with the player's list to mark the playing row.
            songAdapter.sourceType = item.sourceType;
            songAdapter.sourceKey = item.sourceKey;
            // The extra is passed as text, so a genre id of 42 becomes "42".
            songAdapter.sourceExtra = item.sourceExtra + "";
            results = library.querySongs(item.sourceType,
                    item.sourceKey, item.sourceExtra + "");
            songAdapter.songs = results;
            songAdapter.notifyDataSetChanged();
            // The adapter is attached only on the first tap; later taps reuse it and rely on the
            // notifyDataSetChanged call above to redraw.
            if (songList.getAdapter() == null) {
                songList.setAdapter(songAdapter);
            }
            categoryList.setVisibility(View.GONE);
            songList.setVisibility(View.VISIBLE);
            // A value of -1 means no current index, so no scroll happens; otherwise the list jumps
            // to the service's current index.
            if (BlackPlayerService.currentIndex != -1) {
                songList.scrollToPosition(BlackPlayerService.currentIndex);
            }
        }
    }

}
