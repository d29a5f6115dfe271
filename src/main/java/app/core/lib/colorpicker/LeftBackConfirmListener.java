package app.core.lib.colorpicker;

import android.content.DialogInterface;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The header's back control confirmed: the schedule screen is left without saving.
 */
public class LeftBackConfirmListener implements DialogInterface.OnClickListener {
    public final ActivityDeviceTimeSchedule activity;

    public LeftBackConfirmListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is ignored, so this listener belongs only on the confirming button.
        // Finishing drops the edits.
        activity.finish();
    }
}
