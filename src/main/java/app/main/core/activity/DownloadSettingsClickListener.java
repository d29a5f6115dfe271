package app.main.core.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

/**
 * "Download settings": the chosen eLAN's data is saved as a backup file in Downloads. The backups
 * need the storage permission, which is asked for first.
 */
public class DownloadSettingsClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public DownloadSettingsClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without the permission only the request is made, with request code 0; this click does
        // not download.
        if (!Application.hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        // The download goes through the network check first.
        activity.deviceSelection.downloadWithNetworkCheck(activity, activity.getSupportFragmentManager());
    }
}
