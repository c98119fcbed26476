/*
 * Shows the songs of one source, identified by type, key and extra, and drives the player when
 * rows are tapped. The owner must set songs before binding and should set the source fields and
 * player. A row is highlighted when it is the playing index and the player holds the same list. A
 * tap on the player's own list switches or toggles songs. A tap on another list, or after a scan
 * found new files, first replaces the player's playlist with these songs. A long tap stores the
 * song and position in host and shows a shared menu dialog.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.settings.BlackSettingScanActivity;
import brivador.musicplayer.blackmusicplayer.R;

import java.io.IOException;
import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongHolder> {
    /**
     * Together with sourceKey and sourceExtra this identifies the shown list; type and key are
     * compared with player.listType and player.listKey, and all three are handed over by
     * setPlaylist.
     */
    public int sourceType;
    public SongMenu host;
    public String sourceKey = "";
    public String sourceExtra = "";
    /**
     * Can be null; taps then do nothing and no row is highlighted.
     */
    public BlackPlayerService player;
    public Context context;
    public List<TrackInfo> songs;
    @Override
    public void onBindViewHolder(SongHolder holder, int position) {
        TrackInfo song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        Glide.with(context).load(Uri.parse("content://media/external/audio/media/"
                + song.id + "/" + "albumart"))
                .placeholder(R.drawable.main_playlist_item_icon_defult).into(holder.artView);

        // The row is highlighted only if playback is on, this row is the current index, and the
        // player's list type and key equal this adapter's source. The checks short-circuit in that
        // order, so player is read only after the first two pass and once it is set.
        if (!BlackPlayerService.playing || position != BlackPlayerService.currentIndex || player == null
            || player.listType != sourceType || !player.listKey.equals(sourceKey)) {
            holder.playIndicator.setVisibility(View.GONE);
            holder.equalizerAnim.stop();
            // Holders are recycled from highlighted rows, so the normal colours are set again
            // here: an opaque white title and white artist text at alpha 200 of 255.
            holder.titleView.setTextColor(Color.argb(255, 255, 255, 255));
            holder.artistView.setTextColor(Color.argb(200, 255, 255, 255));
        } else {
            holder.playIndicator.setVisibility(View.VISIBLE);
            holder.equalizerAnim.start();
            holder.titleView.setTextColor(Color.YELLOW);
            holder.artistView.setTextColor(Color.YELLOW);
        }
    }
    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.player_songs_item, parent, false);
        return new SongHolder(v);
    }
    public SongListAdapter(Context c, SongMenu host) {
        this.context = c;
        this.host = host;
    }
    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SongHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {
        public final View rootView;
        public final TextView titleView;
        public final TextView artistView;
        public ImageView artView;
        public ImageView playIndicator;
        public AnimationDrawable equalizerAnim;

        public SongHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.all_name_tv);
            artistView = (TextView) itemView.findViewById(R.id.all_artist_tv);
            playIndicator = (ImageView) itemView.findViewById(R.id.all_play_animal);
            artView = (ImageView) itemView.findViewById(R.id.all_icon_iv);
            // The indicator's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            equalizerAnim = (AnimationDrawable) playIndicator.getDrawable();
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            TrackInfo s = songs.get(getAdapterPosition());
            int position = getAdapterPosition();
            host.song = s;
            host.position = position;
            // Create the song menu once and reuse it
            if (host.menuDialog == null) {
                host.menuDialog = new AlertDialog.Builder(host.activity);
                host.menuDialog.setItems(host.menuItems, host.new MenuClickListener());
            }
            AlertDialog.Builder dialog = host.menuDialog;
            dialog.setTitle(s.title);
            dialog.show();
            // Returning true consumes the long press, so the tap handler does not also run.
            return true;
        }

        @Override
        public void onClick(View v) {
            if (player == null)
                return;
            // The player's list is reused only when type and key match and either no scan has
            // finished or it found no new files; if a scan finished with 3 new files, the else
            // branch reloads the playlist even for the same list.
            if (player.listType == sourceType &&
                    player.listKey.equals(sourceKey)
                    &&
                    (!BlackSettingScanActivity.scanFinished ||
                            (BlackSettingScanActivity.scanFinished &&
                                    BlackSettingScanActivity.newFileCount <= 0))
            ) {
                // A different row of the same list starts that row, through playIndex if no song
                // is loaded yet and through playOrResume otherwise.
                if (getAdapterPosition() !=
                        BlackPlayerService.currentIndex) {
                    try {
                        if (player.currentSong == null) {
                            player.playIndex(getAdapterPosition());
                        } else {
                            player.playOrResume(getAdapterPosition());
                        }
                    }  catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Tapping the current row toggles between pause and play.
                    if (BlackPlayerService.playing) {
                        player.pausePlayback();
                    } else {
                        try {
                            if (player.currentSong == null) {
                                player.playIndex(getAdapterPosition());
                            } else {
                                player.playOrResume(getAdapterPosition());
                            }
                        }  catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // The player takes this adapter's songs and source before the tapped position is
                // started, so later highlight checks match this list.
                player.setPlaylist(songs, sourceType, sourceKey, sourceExtra);
                try {
                    if (player.currentSong == null) {
                        player.playIndex(getAdapterPosition());
                    } else {
                        player.playOrResume(getAdapterPosition());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
