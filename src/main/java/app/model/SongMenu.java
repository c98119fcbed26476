/*
 * Runs the song list's context menu: mark as favourite by writing to the media store, set as
 * ringtone through a media scan, show a details dialog, or delete after confirmation. The handlers
 * read song, position, service and listAdapter, which no constructor sets, so the caller must fill
 * them in first. Deleting runs in this order: confirm dialog, then DeleteTask pauses playback and
 * removes the file off the UI thread, then rescans it. ScanListener then posts to DeleteHandler,
 * which shortens the service's playlist and the shown lists. With a controller it sends message 0,
 * otherwise 1.
 */
package app.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import app.ads.SongQuery;
import brivador.blackmusicplayer.activity.BlackPlayerService;
import brivador.blackmusicplayer.activity.BlackPlayerSongsContorl;
import brivador.musicplayer.blackmusicplayer.R;
import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * handle operations that can be performed on songs accessed from context menu in song list
 */

public class SongMenu {

    public Activity activity;
    public int position;
    public BlackPlayerService service;
    public BlackPlayerSongsContorl controller;
    public SongListAdapter listAdapter;
    public Handler handler;
    public String[] menuItems;
    public TrackInfo song;
    public Uri mediaUri;
    public ContentResolver resolver;
    public ContentValues values;
    public AlertDialog.Builder tipsDialog;
    public String[] infoLines;
    public AlertDialog.Builder menuDialog;
    public AlertDialog.Builder detailDialog;
    /**
     * Static, so it is shared by every menu. The one-argument constructor resets it, and a delete
     * with no controller sets it.
     */
    public static boolean refreshNeeded = false;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");

    /**
     * Without a controller, a favourite causes no refresh and a delete takes DeleteHandler's
     * listAdapter path.
     */
    public SongMenu(Activity a) {
        handler = new DeleteHandler();

        activity = a;
        // The order matters: item indices 0 to 2 pick favourite, ringtone and details, and every
        // other index deletes.
        menuItems = new String[]{a.getString(R.string.tab_name5), a.getString(R.string.set_setring), a.getString(R.string.set_songinfo), a.getString(R.string.eq_delete)};
        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        resolver = activity.getContentResolver();
        values = new ContentValues();
        refreshNeeded = false;
    }

    /**
     * Unlike the other constructor, this one leaves refreshNeeded as it is.
     */
    public SongMenu(Activity a, BlackPlayerSongsContorl con) {
        handler = new DeleteHandler();

        activity = a;
        menuItems = new String[]{a.getString(R.string.tab_name5), a.getString(R.string.set_setring), a.getString(R.string.set_songinfo), a.getString(R.string.eq_delete)};
        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        controller = con;

        resolver = activity.getContentResolver();
        values = new ContentValues();
    }

    public class MenuClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int item) {

            // mark the song as favourite
            if (item == 0) {
                String composer = "";
                try {
                    String colname = "composer";
                    composer = "fav";
                    // Clearing drops values from an earlier click, so the update writes only the
                    // composer column.
                    values.clear();
                    values.put(colname, composer);

                    // Writes "fav" into the composer column of the rows whose _id equals
                    // song.id. A count of 0 means no row matched, which shows the failure
                    // toast.
                    int sum = resolver.update(mediaUri, values, "_id=" + song.id, null);
                    if (sum > 0) {
                        Toast.makeText(activity, activity.getString(R.string.set_addfavoratesuccess), Toast.LENGTH_SHORT).show();
                        if (controller != null)
                            controller.refreshFavorites();
                    } else {
                        Toast.makeText(activity, "Something went to wrong!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, "Something went to wrong!", Toast.LENGTH_SHORT).show();
                }
            } else if (item == 1) {
                // Scans song.path, and RingtoneScanListener handles the result.
                // The toast is shown at once, without waiting for the scan.
                MediaScannerConnection.scanFile(activity,  new String[] {song.path}, null, new RingtoneScanListener(SongMenu.this));
                Toast.makeText(activity, "Ringtone has been set successfully", Toast.LENGTH_SHORT).show();
            } else if (item == 2) {
                // The array is reused and fully overwritten on each details click.
                if (infoLines == null)
                    infoLines = new String[6];
                infoLines[0] = activity.getString(R.string.eq_name) + "："+song.title;
                infoLines[1] = activity.getString(R.string.tab_name2) + "："+song.artist;
                infoLines[2] = activity.getString(R.string.tab_name3) + "："+song.album;
                infoLines[3] = activity.getString(R.string.set_songduration) + "："+ SongQuery.formatDuration(song.duration);
                // Bytes become megabytes. For example, 5,242,880 bytes gives 5,242,880 / 1024 /
                // 1024 = 5.0, formatted by the song's own format.
                infoLines[4] = activity.getString(R.string.set_songsize) + "："+song.decimalFormat.format(song.size / 1024.0f / 1024.0f) + "MB";
                infoLines[5] = activity.getString(R.string.set_songwhere) + "："+song.path;
                // create and show dialog with song information
                if (detailDialog == null) {
                    // The builder is made once. Each show replaces its items with the current
                    // lines.
                    detailDialog = new AlertDialog.Builder(activity);
                    detailDialog.setTitle(activity.getString(R.string.set_songinfo));
                }
                detailDialog.setItems(infoLines, null);
                detailDialog.show();
            } else {
                // display confirmation dialog before deleting (only creates once)
                if (tipsDialog == null) {
                    // The builder is built once, but its listeners read the song field only when
                    // clicked, so a reused dialog deletes whichever song is set at that moment.
                    tipsDialog = new AlertDialog.Builder(activity);
                    tipsDialog.setTitle(activity.getString(R.string.set_tips) + "：");
                    tipsDialog.setNegativeButton(activity.getString(R.string.eq_cancel), new CancelListener());
                    tipsDialog.setPositiveButton(activity.getString(R.string.eq_delete), new DeleteClickListener());

                }
                // update text and show
                tipsDialog.setMessage(activity.getString(R.string.set_deletesonginfop));
                tipsDialog.show();
            }
        }
    }

    /**
     * Message 0 (controller present) syncs the service playlist with the controller's adapters.
     * Any other message removes the row from listAdapter.
     */
    public class DeleteHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // deleted from the song list the service still plays: drop the song from it once
                while (controller.mainPager.getCurrentItem() != 1 && service.listType == controller.songAdapter.sourceType && service.listKey.equals(controller.songAdapter.sourceKey) && service.listKeyExtra.equals(controller.songAdapter.sourceExtra)) {
                    if (service.songs == null || service.songs.size() <= 0)
                        return;
                    //确保所有数据一致
                    if (position >= service.songs.size())
                        position = service.songs.size() - 1;
                    service.songs.remove(position);
                    try {
                        controller.songAdapter.songs.remove(song);
                        controller.songAdapter.notifyDataSetChanged();
                        controller.loadLists();
                        if (service.songs.size() > 0) {
                            // When the playing song is removed, the same index now names the next
                            // song. If it was the last one, the index wraps. For example, with 5
                            // songs and current 4, removing 4 leaves 4 songs, and 4 equals the
                            // size, so the index goes to 0.
                            if (position == service.currentIndex) {
                                if (position == service.songs.size()) {
                                    service.currentIndex = 0;
                                }
                                service.currentSong = null;
                                controller.queue.updateTrack(service.songs.get(service.currentIndex));
                                return;
                            } else if (position < service.currentIndex)
                                service.currentIndex -= 1;
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // Reached only when the removal emptied the service list. The full list is
                    // loaded and its first track shown, and then currentIndex is left at -1.
                    service.setPlaylist(controller.allList, 0, "", "");
                    service.currentIndex = 0;
                    if (service.songs != null && service.songs.size() > 0)
                        controller.queue.updateTrack(service.songs.get(service.currentIndex));
                    service.currentIndex = -1;
                    // the full list now playing is not shortened a second time
                    return;
                }
                // Otherwise the first song in the service list with an equal title is removed. The
                // current index moves down if that song came earlier, and resets to 0 if it falls
                // out of range.
                for (int i = 0; i < service.songs.size(); i++) {
                    if (service.songs.get(i).title.equals(song.title)) {
                        service.songs.remove(i);
                        if (i < service.currentIndex)
                            service.currentIndex -= 1;
                        //确保所有数据一致
                        service.currentSong = null;
                        if (service.songs.size() > 0) {
                            if (service.currentIndex >= service.songs.size() || service.currentIndex < 0)
                                service.currentIndex = 0;
                            controller.queue.updateTrack(service.songs.get(service.currentIndex));
                        } else {
                            // If the playing list became empty, it is replaced by the full list
                            // starting at its first song.
                            service.setPlaylist(controller.allList, 0, "", "");
                            service.currentIndex = 0;
                            controller.queue.updateTrack(service.songs.get(0));
                        }
                        break;
                    }
                }

                // Page 1 shows latestAdapter's list, and any other page shows songAdapter's, so
                // the song is removed from the list on screen.
                if (controller.mainPager.getCurrentItem() == 1) {
                    if (controller.latestAdapter.songs.size() > 0) {
                        controller.latestAdapter.songs.remove(song);
                        controller.latestAdapter.songs.remove(song);
                        controller.latestAdapter.notifyDataSetChanged();
                    }
                } else {
                    controller.songAdapter.songs.remove(song);
                    controller.songAdapter.notifyDataSetChanged();
                }

                // Reloads the lists after both the service and the adapters are updated.
                controller.loadLists();
            } else {
                // update UI
                listAdapter.songs.remove(position);
                listAdapter.notifyDataSetChanged();
                // also delete from the service list when its list type is 6 (a no-op when the
                // service plays this very list, which the line above already shortened)
                if (service.songs != null && service.songs.size() > 0)
                    if (service.listType == 6)
                        service.songs.remove(song);
                // in the playing list, the index follows its song as in the first branch above
                if (service.songs == listAdapter.songs) {
                    // For example, with current index 3 and position 1 deleted, the index becomes
                    // 2 and still names the same song.
                    if (position < service.currentIndex)
                        service.currentIndex -= 1;
                    else if (service.currentIndex >= service.songs.size())
                        service.currentIndex = 0;
                }
                // Records that a delete happened with no controller to reload lists.
                refreshNeeded = true;
            }
        }
    }

    /**
     * listener for delete dialog confirmation button
     */
    public class DeleteClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A new task each time, since an AsyncTask instance can be executed only once.
            new DeleteTask().execute();
        }

        /*
         * perform file system delete in background thread
         */
        public class DeleteTask extends AsyncTask<Void, Void, Void> {

            public ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // create and show dialog with progress
                super.onPreExecute();
                // Paused here on the UI thread: the pause redraws the lists, which a background
                // thread may not touch.
                if (service.playing)
                    service.pausePlayback();
                progressDialog = new ProgressDialog(activity, 5);
                progressDialog.setMessage("Please wait...");
                // No cancel listener is set, so cancelling only hides the dialog and the delete
                // goes on.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // initialize file
                    File delFile = new File(song.path);
                    if (delFile.exists()) {
                        // A file that can't be removed stays listed: the scan below only runs once
                        // it is gone or was already missing.
                        if (!delFile.delete()) {
                            return null;
                        }
                    }
                    // Rescanning song.path lets the media store catch up with
                    // the file change. ScanListener then updates the lists.
                    MediaScannerConnection.scanFile(activity, new String[]{song.path}, null, new ScanListener());
                } catch (Exception e) {
                    // On any exception, no scan is started, so the handler never runs and the
                    // lists stay as they are.
                    e.printStackTrace();
                }
                return null;
            }

            /*
             * dismiss dialog after delete
             */
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Dismissed when the delete returns, which can be before the scan finishes, since
                // scanFile reports back asynchronously.
                progressDialog.dismiss();
            }
        }

        public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Posting through handler runs the list and view updates on the handler's thread
                // rather than in the scanner callback.
                handler.sendEmptyMessage(controller == null ? 1 : 0);
            }
        }
    }


    /**
     * listener for delete dialog cancel button
     */
    public class CancelListener implements DialogInterface.OnClickListener {

        /**
         * Nothing to undo, so the dialog simply closes.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }


}
