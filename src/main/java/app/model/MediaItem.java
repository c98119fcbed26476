package app.model;

public class MediaItem {
    public String albumName;
    public String artistName;
    public String artPath;
    public int sourceId;
    public String sourceKey = "";
    public long count;
    public String genreName;

    /**
     * Count-based entry: listInt is both the key text and the count, e.g. 42 gives sourceKey "42"
     * and count 42.
     */
    public MediaItem(int sourceId, long listInt, String sourceName) {
        this.sourceId = sourceId;
        this.sourceKey = listInt + "";
        this.genreName = sourceName;
        this.count = listInt;
    }

    /**
     * The key doubles as the artist name; localExtra is not stored.
     */
    public MediaItem(int localid, String localKey, int localExtra) {
        this.sourceId = localid;
        this.sourceKey = localKey;
        this.artistName = localKey;
    }

    /**
     * listInt is unboxed into count, so a null Long throws NullPointerException.
     */
    public MediaItem(int localid, String localKey, String artist, int localExtra, String artPath, Long listInt) {
        this.sourceId = localid;
        this.sourceKey = localKey;
        this.albumName = localKey;
        this.artistName = artist;
        this.artPath = artPath;
        this.count = listInt;
    }
}
