/*
 * Sets the device's default ringtone after the media scanner has processed a file, using the
 * content URI the scanner returns. When no path is reported, it falls back to a URI derived from
 * the system default ringtone setting.
 */
package app.model;

import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

public class RingtoneScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public final SongMenu songMenu;

    public RingtoneScanListener(SongMenu songMenu) {
        this.songMenu = songMenu;
    }

    public void onScanCompleted(String path, Uri uri) {
        System.out.println("Ringtone file " + path + " was scanned seccessfully: " + uri);
        if (path != null && !path.isEmpty()) {
            try {
                // Failures such as a missing
                // WRITE_SETTINGS permission are dropped and leave the ringtone unchanged.
                RingtoneManager.setActualDefaultRingtoneUri(this.songMenu.activity, RingtoneManager.TYPE_RINGTONE, uri);
            } catch (Throwable ignored) {
            }
        } else {
            // Takes the path part of the settings URI and asks MediaStore which audio content URI,
            // internal or external, covers a file at that path.
            String defaultPath = Settings.System.DEFAULT_RINGTONE_URI.getPath();
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(new File(defaultPath).getAbsolutePath());
            try {
                RingtoneManager.setActualDefaultRingtoneUri(this.songMenu.activity, RingtoneManager.TYPE_RINGTONE, contentUri);
            } catch (Throwable ignored) {
            }
        }
    }
}
