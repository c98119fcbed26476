/*
 * Reads audio tracks from the device's MediaStore into TrackInfo lists, with small helpers for
 * time text, album art URIs and SQL quoting. querySongs picks a content URI, a selection string
 * and a sort order from its type code, runs one ContentResolver query and copies each row into a
 * new TrackInfo. Every selection drops empty titles and, while the "O60" preference is true or
 * unset, tracks under one minute; prefs is opened once in the constructor for that check.
 * currentSong is overwritten for every row read.
 */
package app.ads;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.model.MediaItem;
import app.model.TrackInfo;

import java.util.ArrayList;
import java.util.List;

public class SongQuery {
    public Context context;
    public TrackInfo currentSong;
    public MediaItem currentItem;
    public SharedPreferences prefs;
    public String[] proj = new String[]{"_data"};

    public SongQuery(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Converts milliseconds to mm:ss in whole seconds; minutes do not roll into hours, so 3725000
     * ms becomes 3725 s and prints "62:05".
     */
    public static String formatDuration(long duration) {
        duration /= 1000;
        return String.format("%02d:%02d", new Object[]{Long.valueOf(duration / 60), Long.valueOf(duration % 60)});
    }

    /**
     * The album id becomes the last path segment of the albumart URI, so id 7 ends in /7; nothing
     * checks that such art exists.
     */
    public final Uri getAlbumArtPath(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    // type: 1 artist, 2 album, 3 recently modified (at most 20), 4 genre, 5 composer, 6 title/artist search
    public List<TrackInfo> querySongs(int type, String queryString, String queryStr2) {
        Uri uri;
        String[] projection;
        String sortedBy;
        Cursor cursor = null;
        List<TrackInfo> list = new ArrayList();
        StringBuilder where = new StringBuilder();
        if (type == 4) {
            // For genres queryString must hold the numeric genre id; Long.parseLong throws
            // NumberFormatException otherwise, and nothing here catches it.
            uri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(queryString));
            projection = new String[]{"_id", "title", "_data", "duration", "artist", "album", "date_modified", "composer", "_size"};
            where.append("title != ''");
            // One minute is 60000 ms; the flag counts as true when it was never stored.
            if (this.prefs.getBoolean("O60", true)) {
                where.append(" AND duration>=60000");
            }
            sortedBy = "date_added";
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{"_id", "title", "_data", "duration", "artist", "album", "date_modified", "composer", "_size"};
            where.append("title != ''");
            if (this.prefs.getBoolean("O60", true)) {
                where.append(" AND duration>=60000");
            }
            if (type == 2) {
                try {
                    // A numeric queryStr2 is taken as the album id; anything else makes parseLong
                    // throw, and the catch matches album name and artist text instead.
                    long albumID = Long.parseLong(queryStr2);
                    where.append(" AND album_id='" + albumID + "'");
                } catch (Exception e2) {
                    where.append(" AND album='" + queryString.replace("'", "''") + "'");
                    where.append(" AND artist='" + queryStr2.replace("'", "''") + "'");
                }
                sortedBy = "title_key";
            } else if (type == 1) {
                where.append(" AND artist='" + queryString.replace("'", "''") + "'");
                sortedBy = "title_key";
            } else if (type == 5) {
                where.append(" AND composer='" + queryString.replace("'", "''") + "'");
                sortedBy = "title_key";
            } else {
                if (type == 6) {
                    where.append(" AND (title like '%" + queryString.replace("'", "''") + "%' or artist like '%" + queryString.replace("'", "''") + "%')");
                    if (this.prefs.getBoolean("O60", true)) {
                        where.append(" AND duration>=60000");
                    }
                    sortedBy = "title_key";
                } else if (type == 3) {
                    // Newest modification first; the read loop stops after 20 rows for this type.
                    sortedBy = "date_modified DESC";
                } else {
                    sortedBy = "title_key";
                }
            }
        }
        try {
            // selectionArgs is null because every value is already built into the where string; a
            // thrown exception leaves cursor null, so the empty list is returned.
            cursor = this.context.getContentResolver().query(uri, projection, where.toString(), null, sortedBy);
        } catch (Exception e) {
        }
        if (cursor != null && cursor.getCount() > 0) {
            list.clear();
            if (type != 6 || cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    // Column indices follow the projection order: 0 _id, 1 title, 2 _data, 3
                    // duration, 4 artist, 5 album, 7 composer, 8 _size.
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String path = cursor.getString(2);
                    long duration = cursor.getLong(3);
                    String artist = cursor.getString(4);
                    String album = cursor.getString(5);
                    String composer = cursor.getString(7);
                    long filesize = cursor.getLong(8);
                    this.currentSong = null;
                    this.currentSong = new TrackInfo(id, title, path, duration, artist, album, composer, filesize);
                    list.add(this.currentSong);
                    // The check runs after adding, so the twentieth row is kept and the list never
                    // grows past 20.
                    if (type == 3 && list.size() == 20) {
                        break;
                    }
                }
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    // Doubles single quotes only, for an exact-match SQL string literal.
    public String escapeQuotes(String text) {
        return text.replace("'", "''");
    }

    /**
     * Doubles quotes and puts a slash before [, ], %, &, _, ( and ), so "50%_off" becomes
     * "50/%/_off". The slash escapes only where the LIKE clause declares ESCAPE '/'; slashes
     * already in the text are left alone.
     */
    public String escapeQuery(String query) {
        return query.replace("'", "''").replace("[", "/[").replace("]", "/]").replace("%", "/%").replace("&", "/&").replace("_", "/_").replace("(", "/(").replace(")", "/)");
    }
}
