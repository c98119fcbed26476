/*
 * Scans external storage for audio files, asks the system media scanner to index the ones the
 * media store lacks, and reports how many songs were added. onCreate takes a snapshot of the
 * current song list, restores the 60-second option, and loads native and interstitial ads chosen
 * by keys in the default preferences. The start button drives a three-state flow of start, stop
 * and leave. Starting runs ScanTask in the background while RadarTickHandler adds radar points.
 * When the task completes, ScanResultHandler compares a fresh song query with the snapshot.
 * stopScan cancels the task and resets the radar and the pending ticks.
 */
package brivador.blackmusicplayer.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import app.config.ActivityListenerHub;
import app.ads.AdManager;
import app.ads.SongQuery;
import app.model.TrackInfo;

import brivador.blackmusicplayer.view.RadarView;
import brivador.musicplayer.blackmusicplayer.R;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.NativeBannerAdView;

import java.io.File;
import java.util.List;

public class BlackSettingScanActivity extends AppCompatActivity {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public SongQuery mediaHelper;
    /**
     * Delivers the radar ticks queued at scan start; stopScan empties its queue.
     */
    public Handler progressHandler = new RadarTickHandler();
    public ScanTask scanTask;

    public AdManager adManager;
    /**
     * Song list taken once in onCreate. It is the baseline both for spotting files that have
     * vanished and for counting new songs.
     */
    public List<TrackInfo> songs;
    /**
     * Value of "O60" when the screen opened; onPause compares the current value against it.
     */
    public boolean was60s;
    /**
     * These are static, so they outlive this screen. settingsChanged is set to true here and
     * cleared by the main screen.
     */
    public static boolean scanFinished;
    /**
     * Songs gained by the last scan; it is reset to 0 at each start and clamped so it never drops
     * below 0.
     */
    public static int newFileCount;
    public static boolean settingsChanged;
    public boolean scanning = false;
    public AppCompatCheckedTextView option60sCheckBox;
    public Button startButton;
    public ImageView backButton;
    public RadarView radarView;
    public TextView statusText;
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor defaultEditor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A default Configuration is applied before inflating, so values such as the font scale
        // start at their defaults here.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        setContentView(R.layout.setting_scanner_songs);
        getSupportActionBar().hide();
        ActivityListenerHub.getInstance().activities.add(this);

        mediaHelper = new SongQuery(this);
        prefs = getSharedPreferences(getPackageName(), 0);
        editor = prefs.edit();

        // Cleared each time the screen opens, so the start button begins a scan instead of
        // leaving.
        scanFinished = false;
        radarView = (RadarView) findViewById(R.id.set_scanner_radar);
        backButton = (ImageView) findViewById(R.id.setting_scanner_back);
        statusText = (TextView) findViewById(R.id.set_scanner_scanning);

        backButton.setOnClickListener(new ExitClickListener());

        songs = mediaHelper.querySongs(0, "", "");

        option60sCheckBox = (AppCompatCheckedTextView) findViewById(R.id.setting_scan_60s);
        startButton = (Button) findViewById(R.id.setting_scanner_start);

        // The 60-second option defaults to on when it was never saved.
        was60s = prefs.getBoolean("O60", true);
        option60sCheckBox.setChecked(was60s);

        option60sCheckBox.setOnClickListener(new Option60Listener());

        startButton.setOnClickListener(new StartButtonListener());

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        defaultEditor = defaultPrefs.edit();
        adManager = new AdManager(
                getApplicationContext()
        );
        RelativeLayout adlayout = (RelativeLayout) findViewById(R.id.adcontent);
        // "PreviewAds" picks the native ad network. Any unhandled value, including the "blank"
        // default, hides the ad slot.
        if (defaultPrefs.getString("PreviewAds", "blank").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, adlayout, true);
        } else if (defaultPrefs.getString("PreviewAds", "blank").equals("fb")) {
            adManager.loadFacebookNativeBanner(getApplicationContext(), this, adlayout, NativeBannerAdView.Type.HEIGHT_100, true);
        } else if (defaultPrefs.getString("PreviewAds", "blank").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, adlayout, true);
        } else if (defaultPrefs.getString("PreviewAds", "blank").equals("both")) {
            // In "both" mode the flag alternates. With the default true, this visit loads the
            // AdMob native ad and stores false; the next visit loads Adx.
            if (defaultPrefs.getBoolean("PreviewAdsBanner", true)) {
                adManager.loadAdmobNative(getApplicationContext(), this,adlayout, true);
                defaultEditor.putBoolean("PreviewAdsBanner", false);
            } else {
                adManager.loadAdxNative(getApplicationContext(), this,adlayout, true);
                defaultEditor.putBoolean("PreviewAdsBanner", true);
            }
            defaultEditor.commit();
            defaultEditor.apply();
        } else if (defaultPrefs.getString("PreviewAds", "blank").equals("tripple")) {
            // In "tripple" mode the key names this visit's network and is moved on to the next:
            // admob, then adx, then fb, then back to admob.
            if (defaultPrefs.getString("PreviewAdsBannerdata", "admob").equals("admob")) {
                defaultEditor.putString("PreviewAdsBannerdata", "adx");
                adManager.loadAdmobNative(getApplicationContext(), this, adlayout, true);

            } else if (defaultPrefs.getString("PreviewAdsBannerdata", "admob").equals("adx")) {
                defaultEditor.putString("PreviewAdsBannerdata", "fb");
                adManager.loadAdxNative(getApplicationContext(), this, adlayout, true);

            } else if (defaultPrefs.getString("PreviewAdsBannerdata", "admob").equals("fb")) {
                defaultEditor.putString("PreviewAdsBannerdata", "admob");
                adManager.loadFacebookNativeBanner(getApplicationContext(), this,adlayout, NativeBannerAdView.Type.HEIGHT_100, true);
            }
            defaultEditor.apply();
            defaultEditor.commit();
        } else {
            adlayout.setVisibility(View.GONE);
        }

        // The "MainFull" interstitial is only preloaded here, and showMainFullAd picks the one
        // shown. In "both" and "triple" mode, every network that may later be picked is preloaded.
        if (defaultPrefs.getString("MainFull", "blank").equals("admob")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
        } else if (defaultPrefs.getString("MainFull", "blank").equals("fb")) {
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        } else if (defaultPrefs.getString("MainFull", "blank").equals("adx")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (defaultPrefs.getString("MainFull", "blank").equals("both")) {
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadAdxInterstitial(this, getApplicationContext());
        } else if (defaultPrefs.getString("MainFull", "blank").equals("triple")) {
            adManager.loadAdxInterstitial(this, getApplicationContext());
            adManager.loadAdmobInterstitial(this, getApplicationContext());
            adManager.loadFacebookInterstitial(this, getApplicationContext());
        }
    }

    /**
     * Shows a preloaded interstitial chosen by the same "MainFull" value. "both" alternates
     * through "MainFullAds1", starting with AdMob. "triple" shows the network stored in
     * "MainFulldata" and stores the next one in the admob, adx, fb cycle.
     */
    public final void showMainFullAd() {
        if (defaultPrefs.getString("MainFull", "blank").equals("admob")) {
            adManager.showAdmobInterstitial();
        } else if (defaultPrefs.getString("MainFull", "blank").equals("fb")) {
            adManager.showFacebookInterstitial();
        } else if (defaultPrefs.getString("MainFull", "blank").equals("adx")) {
            adManager.showAdxInterstitial();
        } else if (defaultPrefs.getString("MainFull", "blank").equals("both")) {
            if (defaultPrefs.getBoolean("MainFullAds1", true)) {
                defaultEditor.putBoolean("MainFullAds1", false);
                adManager.showAdmobInterstitial();
            } else {
                defaultEditor.putBoolean("MainFullAds1", true);
                adManager.showAdxInterstitial();
            }
            defaultEditor.commit();
            defaultEditor.apply();
        } else if (defaultPrefs.getString("MainFull", "blank").equals("triple")) {
            if (defaultPrefs.getString("MainFulldata", "admob").equals("admob")) {
                defaultEditor.putString("MainFulldata", "adx");
                adManager.showAdmobInterstitial();
            } else if (defaultPrefs.getString("MainFulldata", "admob").equals("adx")) {
                defaultEditor.putString("MainFulldata", "fb");
                adManager.showAdxInterstitial();
            } else if (defaultPrefs.getString("MainFulldata", "admob").equals("fb")) {
                defaultEditor.putString("MainFulldata", "admob");
                adManager.showFacebookInterstitial();
            }
            defaultEditor.commit();
            defaultEditor.apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial shown on leaving depends on "mainBackFull", which is false by default.
        if (defaultPrefs.getBoolean("mainBackFull", false)) {
            showMainFullAd();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving by the back key ends a running scan and its radar ticks with the screen.
        stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a net change of the 60-second option since opening raises the static
        // settingsChanged flag, so toggling it twice counts as no change.
        if (was60s != prefs.getBoolean("O60", true))
            settingsChanged = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class StartButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Three states: after a finished scan the button leaves the screen, during a running
            // scan it stops it, and otherwise it begins a new scan.
            if (scanFinished) {
                onBackPressed();
            } else {
                if (scanning) {
                    stopScan();
                    startButton.setText(getString(R.string.scan_start));
                } else {
                    scanFinished = false;
                    scanning = true;
                    // The static count is reset before the task starts, so the value from an
                    // earlier scan is never shown.
                    newFileCount = 0;
                    scanTask = (ScanTask) new ScanTask().execute();
                    statusText.setVisibility(View.VISIBLE);
                    radarView.setSearching(true);
                    // Eight ticks are queued at 0, 2.5, 5 and so on up to 17.5 seconds. Each adds
                    // one radar point until the scan finishes or stopScan drops the rest.
                    for (int i = 0; i < 8; i++) {
                        progressHandler.sendEmptyMessageDelayed(i, 2500 * i);
                    }
                    startButton.setText(getString(R.string.scan_stop));
                }
            }
        }
    }

    public class ScanTask extends AsyncTask<Void, String, Boolean> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // A task cancelled before it runs returns null without walking the storage.
            if (isCancelled()) {
                return null;
            }
            // Walks the whole external storage root off the UI thread; progress reaches the screen
            // only through publishProgress.
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
            // Only the songs in the snapshot from onCreate are checked, and this loop also stops
            // on cancel.
            if (songs != null && songs.size() > 0) {
                for (int k = 0; k < songs.size() && !isCancelled(); k++) {
                    // Songs whose path no longer exists are handed back to the media scanner.
                    File s = new File(songs.get(k).path);
                    if (!s.exists()) {
                        MediaScannerConnection.scanFile(BlackSettingScanActivity.this, new String[]{songs.get(k).path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                }
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The fresh query that yields the new-song count runs on resultHandler 1.5 seconds
            // after the walk ends.
            resultHandler.sendEmptyMessageDelayed(0, 1500);

            // Setting scanFinished stops later radar ticks from adding points and turns the start
            // button into a leave button.
            scanFinished = true;
            radarView.setSearching(false);
            // This interstitial depends on "isShowError", which is false by default.
            if (defaultPrefs.getBoolean("isShowError", false)) {
                showMainFullAd();
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Updates still queued when the task was cancelled are dropped.
            if (isCancelled()) {
                return;
            } else {
                statusText.setText(getString(R.string.scan_scnning) + "："
                        + values[0]);
            }
        }

        /**
         * Depth-first walk. A directory's progress line is published after its contents. An
         * unreadable directory (null from listFiles) is skipped, and a stop ends the walk.
         */
        public final void scanDirectory(File directory) {
            if (directory != null && directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files == null)
                    return;

                // The cancel check runs before each entry, so stopScan ends the walk at the next
                // file or folder.
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    if (files[i].isDirectory()) {
                        scanDirectory(files[i]);
                        publishProgress(files[i].getAbsolutePath().toString());
                    } else {
                        // Lower-casing the name lets ".MP3" and ".mp3" match alike.
                        String name1 = files[i].getName().toLowerCase();
                        for (String ext : audioExtensions) {
                            if (name1.endsWith(ext)) {
                                SongQuery query = mediaHelper;
                                String absolutePath = files[i].getAbsolutePath();
                                Cursor cursor = null;
                                try {
                                    // Looks the file up in the media store by its exact _data
                                    // path.
                                    cursor = query.context.getContentResolver()
                                            .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, query.proj,
                                            "_data='" + query.escapeQuotes(absolutePath) + "'", null, null);
                                } catch (Exception e) {
                                    // a failed lookup counts as not yet in the media store
                                }
                                // Example: a file with one matching row counts as known and is
                                // left alone. Zero rows, or a failed query, send it to the media
                                // scanner.
                                boolean known = cursor != null && cursor.getCount() > 0;
                                if (cursor != null) {
                                    cursor.close();
                                }
                                if (!known) {
                                    MediaScannerConnection.scanFile(
                                            BlackSettingScanActivity.this,
                                            new String[]{files[i]
                                                    .getAbsolutePath()
                                            },
                                            null, new EmptyFileCleaner());
                                }
                                // Each audio file found, known or not, is shown as progress.
                                publishProgress(files[i].getAbsolutePath()
                                        .toString());
                            }
                        }
                    }
                }
            }
        }

    }

    // Deletes files of zero length once the media scanner has handled them
    public class EmptyFileCleaner implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // File.length returns 0 both for an empty file and for a missing one; deleting a
            // missing path does nothing.
            if (new File(path).length() <= 0) {
                new File(path).delete();
            }
        }
    }

    /**
     * Matched as lower-case suffixes of file names.
     */
    public final String[] audioExtensions = new String[]{".ogg", ".mp3",
            ".wma", ".wav"};

    /**
     * Works whether or not a scan is running: a null scanTask is skipped, and the radar, the
     * status line and the pending ticks are reset each time. A cancelled AsyncTask never reaches
     * onPostExecute, so scanFinished stays false after a stop.
     */
    public void stopScan() {
        scanning = false;
        if (scanTask != null)
            scanTask.cancel(true);
        scanTask = null;
        radarView.setSearching(false);
        radarView.pointCount = 0;
        radarView.points.clear();
        radarView.invalidate();
        statusText.setVisibility(View.GONE);
        // A null token removes every pending tick message of this handler.
        progressHandler.removeCallbacksAndMessages(null);
    }

    public class RadarTickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the values 0 to 7 queued at start count, and none of them once the scan has
            // finished.
            if (msg.what < 8 && !scanFinished) {
                radarView.pointCount++;
                radarView.invalidate();
            }
        }
    }

    public class ScanResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: 120 songs at opening and 127 now give 7, while 118 now gives -2, which is
            // clamped to 0. An empty fresh list leaves the count at the 0 set when the scan began.
            List<TrackInfo> newSongs = mediaHelper.querySongs(0, "", "");
            if (newSongs.size() > 0) {
                newFileCount = newSongs.size() - songs.size();
                if (newFileCount < 0) {
                    newFileCount = 0;
                }
            }
            if (newFileCount >= 0)
                statusText.setText(getString(R.string.scan_newadd) + " : " + newFileCount);
            startButton.setText(getString(R.string.scan_finsh));
        }
    }

    /**
     * This is declared after ScanTask uses it, but as an instance field it is created with the
     * activity, before any scan can run.
     */
    public Handler resultHandler = new ScanResultHandler();

    public class Option60Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The view is toggled by hand. The stored value is flipped from its saved value, which
            // defaults to true, rather than read from the view.
            option60sCheckBox.toggle();
            editor.putBoolean("O60", prefs.getBoolean("O60", true) ? false : true);
            editor.commit();
        }
    }

    public class ExitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stops the scan first, then leaves the same way as the back key, including the
            // optional interstitial.
            stopScan();
            onBackPressed();
        }
    }

}
