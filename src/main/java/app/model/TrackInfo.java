/*
 * Holds one audio track's metadata in plain public fields, filled once by the constructor.
 */
package app.model;

import java.text.DecimalFormat;

public class TrackInfo {
    public long id;
    public long duration;
    public long size;
    public String title;
    public String path;
    public String artist;
    public String album;
    public String composer;
    public DecimalFormat decimalFormat;

    public TrackInfo(long id, String title, String path, long duration, String artist, String album, String composer, long size) {
        // The pattern .00 forces two fraction digits and no leading zero, so 0.5 formats as .50
        // and 3.14159 as 3.14.
        this.decimalFormat = new DecimalFormat(".00");
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
        this.composer = composer;
        this.size = size;
    }
}
