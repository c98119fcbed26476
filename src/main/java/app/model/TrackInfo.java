package app.model;

import java.text.DecimalFormat;

/**
 * Plain holder for one track's metadata.
 */
public class TrackInfo {
    public long durationMs;
    public long dateAdded;
    public long size;
    public String title;
    public String artist;
    public String album;
    public String path;
    public String genre;
    public DecimalFormat decimalFormat;

    public TrackInfo(long durationMs, String title, String artist, long dateAdded, String album, String path, String genre, long size) {
        // ".00" always prints two decimals and no leading zero: 0.5 formats as ".50" and 3.14159
        // as "3.14".
        this.decimalFormat = new DecimalFormat(".00");
        this.durationMs = durationMs;
        this.title = title;
        this.artist = artist;
        this.dateAdded = dateAdded;
        this.album = album;
        this.path = path;
        this.genre = genre;
        this.size = size;
    }
}
