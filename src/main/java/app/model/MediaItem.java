package app.model;

public class MediaItem {
    public String albumName;
    public String artistName;
    public String artPath;
    public int sourceType;
    public String sourceKey = "";
    public long sourceExtra;
    public String genreName;

    /**
     * Genre entry: the genre id is both the key text and the extra, e.g. 42 gives sourceKey "42"
     * and sourceExtra 42.
     */
    public MediaItem(int sourceType, long listInt, String sourceName) {
        this.sourceType = sourceType;
        this.sourceKey = listInt + "";
        this.genreName = sourceName;
        this.sourceExtra = listInt;
    }

    /**
     * The key doubles as the artist name; localExtra is not stored.
     */
    public MediaItem(int localid, String localKey, int localExtra) {
        this.sourceType = localid;
        this.sourceKey = localKey;
        this.artistName = localKey;
    }

    /**
     * listInt is unboxed into sourceExtra, so a null Long throws NullPointerException.
     */
    public MediaItem(int localid, String localKey, String artist, int localExtra, String artPath, Long listInt) {
        this.sourceType = localid;
        this.sourceKey = localKey;
        this.albumName = localKey;
        this.artistName = artist;
        this.artPath = artPath;
        this.sourceExtra = listInt;
    }
}
