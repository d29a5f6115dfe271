/*
 * Carries one firmware entry through download and verification. download records the eLAN and the
 * current wait dialog, and startDownload deletes any old file and registers a
 * DownloadCompleteReceiver for this entry. startDownload then enqueues the file with the system
 * DownloadManager and keeps the returned id. When a download ends, handleDownloadFinished reads
 * its status, isDownloaded compares the stored file's MD5 with the expected hash, and
 * getUploadBody reads the file into memory for sending. The static methods take an entry as
 * argument and return or run its members unchanged.
 */
package app.cloud;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import cz.dratemex.ihc_marf_us.R;

import app.model.Device3;
import app.prefs.CloudRequestController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One eLAN firmware of the update list: its model name, version, file and the file's MD5 hash.
 * The file is downloaded by the DownloadManager into the app's external files, checked against
 * the hash (DownloadCompleteReceiver) and uploaded to the eLAN that it was downloaded for.
 */
public class FirmwareInfo {

    /**
     * Told the outcome and the eLAN the download was for; handleDownloadFinished calls it only
     * with false.
     */
    public interface DownloadListener {
        void onDownloadFinished(boolean succeeded, Device3 elan);
    }

    public final String name;
    public String version;
    public String hash;
    public String fileName;
    /**
     * Id that DownloadManager returned for the last enqueue, written by startDownload.
     */
    public long downloadId;
    /**
     * Wait dialog taken from CloudRequestController when download starts.
     */
    public android.support.v4.app.DialogFragment progressDialog;
    public DownloadListener listener;
    public Device3 elan;

    public FirmwareInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The version that the last firmware check stored for this model, null before any check.
     */
    public String getStoredVersion(Context context) {
        // Stored versions are keyed by the model name in FirmwareUtils' preferences.
        return FirmwareUtils.getPreferences(context).getString(name, null);
    }

    public final String path(Context context) {
        // This is the same file that setDestinationInExternalFilesDir(context, null, fileName)
        // writes to, so download, check, upload and delete all refer to one path.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
    }

    public boolean isDownloaded(Context context) {
        try {
            // All three checks must pass: a file name is set, a regular file exists at the path,
            // and its MD5 equals hash. A null hash never matches, and a read error counts as not
            // downloaded.
            return fileName != null && new File(path(context)).isFile() && FirmwareUtils.md5(path(context)).equals(hash);
        } catch (IOException e) {
            return false;
        }
    }

    public byte[] getUploadBody(Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole file is held in memory. A missing file gives an empty array, and an error
            // partway through gives the bytes read so far.
            FileInputStream in = new FileInputStream(path(context));
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public void delete(Context context) {
        // The result of delete is ignored, so a file that does not exist is not an error.
        new File(path(context)).delete();
    }

    /**
     * Downloads the file for the eLAN; the listener hears of the end. The wait dialog that is up
     * closes when the file has arrived.
     */
    public void download(Context context, Device3 elan) {
        this.elan = elan;
        progressDialog = CloudRequestController.INSTANCE.session;
        startDownload(context);
    }

    public final void startDownload(Context context) {
        // The old file is removed first so an earlier copy cannot be taken for the new download.
        delete(context);
        // The file name is appended to the files url with no separator.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(FirmwareUtils.filesUrl(context) + fileName));
        request.setDestinationInExternalFilesDir(context, null, fileName);
        // The receiver is registered before the download is enqueued, so a quick completion is not
        // missed.
        context.registerReceiver(new DownloadCompleteReceiver(this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Log.d(FirmwareInfo.class.toString(), "FW download started " + fileName);
    }

    /**
     * Whether the download ended with the file; a failed one ends the wait and offers a retry.
     */
    public final boolean handleDownloadFinished(long id, Context context) {
        Cursor cursor = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(id));
        // A download row that no longer exists counts as failed.
        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;
        cursor.close();
        // Only STATUS_SUCCESSFUL counts as success. Any other status tells the listener false and
        // shows a dialog whose retry button is handled by RetryDownloadListener.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // On success the listener is not called here.
            return true;
        }
        if (listener != null) {
            listener.onDownloadFinished(false, elan);
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MaterialDialog);
        dialog.setMessage(context.getString(R.string.file_dowload_error));
        dialog.setPositiveButton(R.string.retry, new RetryDownloadListener(this, context));
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.show();
        return false;
    }

    public static long getDownloadId(FirmwareInfo info) {
        return info.downloadId;
    }

    public static boolean handleDownloadFinished(FirmwareInfo info, long id, Context context) {
        return info.handleDownloadFinished(id, context);
    }

    public static String getHash(FirmwareInfo info) {
        return info.hash;
    }

    public static String getFileName(FirmwareInfo info) {
        return info.fileName;
    }

    public static android.support.v4.app.DialogFragment getProgressDialog(FirmwareInfo info) {
        return info.progressDialog;
    }

    public static DownloadListener getListener(FirmwareInfo info) {
        return info.listener;
    }

    public static Device3 getDownloadDetails(FirmwareInfo info) {
        return info.elan;
    }

    public static void startDownload(FirmwareInfo info, Context context) {
        info.startDownload(context);
    }

    @Override
    public String toString() {
        // For example, name "X", version "2.1" and file "x.bin" give "X 2.1 x.bin".
        return name + " " + version + " " + fileName;
    }
}
