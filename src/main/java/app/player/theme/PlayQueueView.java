/*
 * Shows the playback queue as a RecyclerView list whose rows display each track's title, artist
 * and album art, and turns taps on a row into calls on the player service. The outer object holds
 * the track list, the context and the views found in the layout it is given. The inner adapter
 * binds rows from its enclosing object's list and context, and each row holder calls the enclosing
 * object's service. setSongs swaps the list and refreshes the adapter when one is attached. The
 * service's static currentIndex and playing flags decide which row is highlighted and what a tap
 * does.
 */
package app.player.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.musicplayer.blackmusicplayer.R;

import app.model.TrackInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayQueueView {
    public BlackPlayerService playerService;
    public int selectedPosition = -1;
    public List<TrackInfo> songs;

    /**
     * Every bind overwrites this, so it holds the track of the row bound last, whichever row that
     * was.
     */
    public TrackInfo currentSong;
    public PlayQueueAdapter adapter;

    public Context context;
    public LinearLayout listLayout;
    public TextView titleText;
    public RecyclerView recyclerView;
    public View view;

    /**
     * The list is kept by reference without a copy, so later changes to the passed list appear
     * here once the adapter is notified.
     */
    public void setSongs(List<TrackInfo> songInfos) {
        this.songs = songInfos;
        // The adapter field can still be null when the list is first set; in that case the list is
        // simply read later, when an adapter asks for the item count.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    public class PlayQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public class PlayQueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public AnimationDrawable animation;
            public ImageView animalImage;
            public ImageView iconImage;
            public TextView nameText;
            public TextView artistText;
            public View rowView;

            public PlayQueueViewHolder(View rowView) {
                super(rowView);
                this.rowView = rowView;
                this.nameText = (TextView) rowView.findViewById(R.id.all_name_tv);
                this.artistText = (TextView) rowView.findViewById(R.id.all_artist_tv);
                this.animalImage = (ImageView) rowView.findViewById(R.id.all_play_animal);
                this.iconImage = (ImageView) rowView.findViewById(R.id.all_icon_iv);
                // The image in the row layout must carry an AnimationDrawable, or this cast throws
                // when the row is created.
                this.animation = (AnimationDrawable) this.animalImage.getDrawable();
                // The holder is its own click listener, so a tap finds its row through
                // getAdapterPosition at click time, not through the position seen at bind time.
                rowView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Tapping a row other than the current index starts that track: playIndex when the
                // service has no current song, playOrResume when it has one.
                if (getAdapterPosition() != BlackPlayerService.currentIndex) {
                    try {
                        if (PlayQueueView.this.playerService.currentSong == null) {
                            PlayQueueView.this.playerService.playIndex(getAdapterPosition());
                            return;
                        } else {
                            PlayQueueView.this.playerService.playOrResume(getAdapterPosition());
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (BlackPlayerService.playing) {
                    PlayQueueView.this.playerService.pausePlayback();
                } else {
                    try {
                        if (PlayQueueView.this.playerService.currentSong == null) {
                            PlayQueueView.this.playerService.playIndex(getAdapterPosition());
                        } else {
                            PlayQueueView.this.playerService.playOrResume(getAdapterPosition());
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlayQueueViewHolder queueHolder = (PlayQueueViewHolder) holder;
            // The list is indexed by adapter position, so the row order matches the order of
            // songs.
            PlayQueueView.this.currentSong = PlayQueueView.this.songs.get(position);
            queueHolder.nameText.setText(PlayQueueView.this.currentSong.title);
            queueHolder.artistText.setText(PlayQueueView.this.currentSong.artist);
            RequestBuilder<Drawable> load = Glide.with(PlayQueueView.this.context.getApplicationContext()).load(Uri.parse(new StringBuilder("content://media/external/audio/media/").append(PlayQueueView.this.currentSong.id).append("/albumart").toString()));
            // The placeholder icon is shown while the art loads.
            load = load.placeholder(R.drawable.main_playlist_item_icon_defult);
            load.into(queueHolder.iconImage);
            // Highlight the row of the song that is playing right now
            if (BlackPlayerService.playing && position == BlackPlayerService.currentIndex) {
                queueHolder.animalImage.setVisibility(View.VISIBLE);
                queueHolder.animation.start();
                queueHolder.nameText.setTextColor(Color.YELLOW);
                queueHolder.artistText.setTextColor(Color.YELLOW);
            } else {
                queueHolder.animalImage.setVisibility(View.GONE);
                queueHolder.animation.stop();
                queueHolder.nameText.setTextColor(Color.argb(255, 255, 255, 255));
                queueHolder.artistText.setTextColor(Color.argb(200, 255, 255, 255));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PlayQueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_songs_item, parent, false));
        }

        @Override
        public int getItemCount() {
            // Counts the current list; the constructor makes it empty, so no rows show until
            // setSongs supplies tracks.
            return PlayQueueView.this.songs.size();
        }
    }

    public PlayQueueView(Context context, View mView) {
        // No field initializer sets songs, so this creates the empty list the adapter counts
        // before setSongs is called.
        if (this.songs == null) {
            this.songs = new ArrayList();
        }
        this.context = context;
        this.view = mView;
        // All three views are looked up inside the passed layout; listLayout is the panel that
        // HideListClickListener collapses.
        this.listLayout = (LinearLayout) mView.findViewById(R.id.play_curlist_lv);
        this.recyclerView = (RecyclerView) mView.findViewById(R.id.play_curlist_rv);
        this.titleText = (TextView) mView.findViewById(R.id.play_curlist_close);
    }

    /**
     * Hides the queue panel with GONE, which also frees the space it took up in the layout.
     */
    public class HideListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayQueueView.this.listLayout.setVisibility(View.GONE);
        }
    }
}
