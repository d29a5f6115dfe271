/*
 * Handles DownloadManager completion broadcasts for one firmware download. It ignores other
 * download ids, unregisters itself once its own download completes, and then lets FirmwareInfo
 * decide whether the download finished. Only after that does it compare the file's MD5 with the
 * expected hash, either reporting success or deleting the file and reporting failure to the
 * update's listener.
 */
package app.cloud;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;

import java.io.File;
import java.io.IOException;

public class DownloadCompleteReceiver extends BroadcastReceiver{

    public final FirmwareInfo update;

    public DownloadCompleteReceiver(final FirmwareInfo update) {
        this.update = update;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as id 0, which passes only if the update's id is
        // also 0.
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if(downloadId != FirmwareInfo.getDownloadId(update)){
            Log.v(DownloadCompleteReceiver.class.toString(), "Ingnoring unrelated download " + downloadId);
            return;
        }
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Unregistering on the first matching completion makes the receiver single-use; a
            // retry needs a newly registered receiver.
            context.unregisterReceiver(this);

            // When FirmwareInfo reports the download as not finished, the receiver has already
            // been removed, so nothing else runs for this download.
            boolean completed = FirmwareInfo.handleDownloadFinished(update, downloadId, context);
            if (!completed)
                return;

            //compare MD5 of the downloaded file with the expected hash
            try {
                // md5 returns lowercase hex and String.equals is case-sensitive, so the stored
                // hash must be lowercase hex for a match.
                if (FirmwareInfo.getHash(update).equals(FirmwareUtils.md5(context.getExternalFilesDir(null).getAbsolutePath() + "/" + FirmwareInfo.getFileName(update)))) {

                    Toast.makeText(context, context.getString(R.string.file_download_sucessful), Toast.LENGTH_SHORT).show();

                    if(FirmwareInfo.getProgressDialog(update) != null){
                        // Allowing state loss lets the dialog close even when the broadcast
                        // arrives after the activity has saved its state.
                        FirmwareInfo.getProgressDialog(update).dismissAllowingStateLoss();
                    }

                    if(FirmwareInfo.getListener(update) != null) {
                        FirmwareInfo.getListener(update).onDownloadFinished(true, FirmwareInfo.getDownloadDetails(update));
                    }

                    Log.d(getClass().toString(), "FW sucessfully downloaded");

                } else {

                    Toast.makeText(context,context.getString(R.string.file_dowload_error) , Toast.LENGTH_SHORT).show();
                    File file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/" + FirmwareInfo.getFileName(update));
                    // A file whose hash does not match is removed before the listener hears false.
                    file.delete();

                    if(FirmwareInfo.getListener(update) != null) {
                        FirmwareInfo.getListener(update).onDownloadFinished(false, FirmwareInfo.getDownloadDetails(update));
                    }
                    Log.d(getClass().toString(), "Error occurred while downloading file. MD5 doesn't match.");
                }
            } catch (IOException e) {
                // When the file cannot be read for hashing, this is only logged; no toast or
                // listener call follows.
                e.printStackTrace();
                Log.d(DownloadCompleteReceiver.class.toString(), "Error occurred while downloading file. Error while trying to read downloaded file.");
            }
        }
    }
}
