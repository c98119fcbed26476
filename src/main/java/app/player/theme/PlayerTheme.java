/*
 * Abstract player screen: a subclass supplies its view, shows a song and its progress, resets,
 * takes a queue adapter and binds to the playback service.
 */
package app.player.theme;

import android.view.View;
import android.widget.ImageView;

import brivador.blackmusicplayer.activity.BlackPlayerService;

import app.model.TrackInfo;

public abstract class PlayerTheme {
    public abstract View getView();

    public abstract void updateSong(TrackInfo song);

    /**
     * Default gives no image; subclasses may override it.
     */
    public ImageView getImage() {
        return null;
    }

    public abstract boolean isCompact();

    public abstract void updateProgress(long duration);

    public abstract void reset();

    public abstract void setPlaylist(PlayQueueView adapter);

    public abstract void bindService(BlackPlayerService service, TrackInfo song);
}
