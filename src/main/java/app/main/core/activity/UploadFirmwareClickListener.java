package app.main.core.activity;

import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

/**
 * "Upload firmware": the chosen eLAN gets its image of the firmware list, uploaded at once when
 * it is already downloaded.
 */
public class UploadFirmwareClickListener implements View.OnClickListener {
    public final ActivityOthersSettings activity;

    public UploadFirmwareClickListener(ActivityOthersSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity checks the firmware list first. The upload starts from there, not directly
        // from this click.
        activity.checkFirmwareUpdate();
    }
}
