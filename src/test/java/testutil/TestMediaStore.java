/*
 * Serves MediaStore content uris from an in-memory SQLite database so that screens and the player
 * service can query, insert, update and delete songs and images. Every provider method passes
 * through target, which maps the uri path to a table or grouped subquery and turns an id in the
 * path into an extra "=?" condition. install registers a fresh provider and clears CURSORS.
 * addSong then adds rows and registers each path with ShadowMediaPlayer so playback can open it.
 * Album and genre ids are handed out per provider in first-seen order.
 */
package testutil;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test stand-in for the system MediaStore provider (authority "media"), backed by an in-memory
 * SQLite database. Each test adds the rows it needs. Answers audio media (and media/#), artists,
 * albums, genres, genres/#/members and images/media; artists and albums are grouped from the songs.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Artists have no table of their own; grouping audio by artist gives one row per artist with
     * its track count.
     */
    private static final String ARTISTS =
            "(SELECT artist, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist)";
    /**
     * Groups audio by album_id and exposes that id as _id, with a song count per album.
     */
    private static final String ALBUMS = "(SELECT album_id AS _id, album, artist,"
            + " COUNT(*) AS numsongs FROM audio GROUP BY album_id)";

    /** The cursors handed out since install(), to see that the callers close them. */
    public static final List<Cursor> CURSORS = new ArrayList<>();
    /**
     * Created in onCreate, which setupContentProvider calls, so addSong works only on an installed
     * instance.
     */
    private SQLiteDatabase db;
    private final Map<String, Long> albumIds = new HashMap<>();
    private final Map<String, Long> genreIds = new HashMap<>();
    /**
     * Raised once per song, so a later song has a larger date_added; date_modified gets the same
     * value.
     */
    private long clock;

    /** Registers a fresh provider for the "media" authority. */
    public static TestMediaStore install() {
        // CURSORS is static, so it is cleared on each install to hold only the current test's
        // cursors.
        CURSORS.clear();
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Lets Robolectric's MediaPlayer open the path, with the given duration. */
    public static void playable(String path, long durationMs) {
        // The duration is cast to int as MediaInfo takes it; the second argument, 0, is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** Adds a song at /sdcard/Music/title.mp3 (playable) and returns its _id. Genre may be null. */
    public long addSong(String title, String artist, String album, long durationMs, String genre) {
        // The path comes from the title, so two songs with the same title share one path and one
        // media entry.
        String path = "/sdcard/Music/" + title + ".mp3";
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("title_key", title.toLowerCase());
        v.put("_data", path);
        v.put("duration", durationMs);
        v.put("artist", artist);
        v.put("album", album);
        // Album ids live only in the map (no table is given); genres also get a row in genres, so
        // the genres uri lists them.
        v.put("album_id", idFor(albumIds, album, null));
        if (genre != null) {
            v.put("genre_id", idFor(genreIds, genre, "genres"));
        }
        v.put("_size", 3 * 1024 * 1024);
        v.put("date_added", ++clock);
        v.put("date_modified", clock);
        playable(path, durationMs);
        // Returns the new rowid, which is the _id because that column is an INTEGER PRIMARY KEY;
        // the first song gets 1.
        return db.insert("audio", null, v);
    }

    /**
     * Returns the stored id, or assigns ids.size()+1, so the first name gets 1 and the second 2. A
     * repeated name returns its old id and inserts nothing.
     */
    private long idFor(Map<String, Long> ids, String name, String table) {
        Long id = ids.get(name);
        if (id == null) {
            ids.put(name, id = ids.size() + 1L);
            if (table != null) {
                db.execSQL("INSERT INTO " + table + " (_id, name) VALUES (?, ?)", new Object[]{id, name});
            }
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, _data TEXT,"
                + " duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, genre_id INTEGER,"
                + " composer TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER)");
        db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
        return true;
    }

    /** Returns {table, selection, args...} for the uri; an id in the path becomes a parameter. */
    private static String[] target(Uri uri, String selection, String[] args) {
        List<String> seg = uri.getPathSegments();
        String path = uri.getPath(), table, key = null, id = null;
        // For /external/audio/genres/2/members the segments are external, audio, genres, 2,
        // members, so segment 3 gives genre_id=2.
        if (path.matches("/external/audio/genres/\\d+/members")) {
            table = "audio";
            key = "genre_id";
            id = seg.get(3);
        } else if (path.startsWith("/external/audio/media")) {
            table = "audio";
            if (seg.size() == 4) {
                key = "_id";
                id = seg.get(3);
            }
        } else if (path.equals("/external/audio/artists")) {
            table = ARTISTS;
        } else if (path.equals("/external/audio/albums")) {
            table = ALBUMS;
        } else if (path.equals("/external/audio/genres")) {
            table = "genres";
        } else if (path.equals("/external/images/media")) {
            table = "images";
        } else {
            // Any other path throws, so a uri this store does not answer fails the test.
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (key != null) {
            // The caller's selection is wrapped so an OR inside it stays bound: "a=? OR b=?"
            // becomes "(a=? OR b=?) AND _id=?". The id is appended last to match the trailing "?".
            selection = (selection == null ? "" : "(" + selection + ") AND ") + key + "=?";
            args = args == null ? new String[]{id} : append(args, id);
        }
        // Packs the table and selection into the first two slots and the arguments after them;
        // args() strips those two slots back off.
        String[] out = new String[2 + (args == null ? 0 : args.length)];
        out[0] = table;
        out[1] = selection;
        if (args != null) {
            System.arraycopy(args, 0, out, 2, args.length);
        }
        return out;
    }

    private static String[] append(String[] args, String id) {
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = id;
        return all;
    }

    private static String[] args(String[] t) {
        return Arrays.copyOfRange(t, 2, t.length);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String[] t = target(uri, selection, selectionArgs);
        // The cursor is returned open and also recorded in CURSORS, so a test can check whether
        // the caller closed it.
        Cursor cursor = db.query(t[0], projection, t[1], args(t), null, null, sortOrder);
        CURSORS.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table from target is used. The new rowid is appended to the given uri, so
        // inserting at media returns media/<id>.
        return ContentUris.withAppendedId(uri, db.insert(target(uri, null, null)[0], null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri, selection, selectionArgs);
        return db.update(t[0], values, t[1], args(t));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, selection, selectionArgs);
        return db.delete(t[0], t[1], args(t));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }
}
