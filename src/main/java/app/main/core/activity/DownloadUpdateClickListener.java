package app.main.core.activity;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * "Update firmware": checks the firmware list, then the chosen eLAN's image is downloaded if
 * needed and uploaded to it.
 */
public class DownloadUpdateClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public DownloadUpdateClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    /**
     * The check, download and upload are all left to the activity's checkFirmwareUpdate.
     */
    @Override
    public void onClick(View v) {
        activity.checkFirmwareUpdate();
    }
}
