package app.main.core.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;

/**
 * "Upload settings": a stored backup file is chosen and sent to the chosen eLAN. The backups
 * need the storage permission, which is asked for first.
 */
public class UploadSettingsClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public UploadSettingsClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Without the permission, the click only asks for it (request code 0) and returns. The
        // user has to tap again once it is granted.
        if (!Application.hasStoragePermission()) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        activity.settingsHelper.showBackupFiles(activity);
    }
}
