/*
 * Stops the cloud request session and opens ActivityDeviceSettings with CLEAR_TOP, which, when
 * that screen is already in the back stack, closes the activities above it, this schedule screen
 * among them.
 */
package app.core.lib.colorpicker;

import android.content.Intent;

import app.prefs.CloudRequestController;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * Ends the "finishing" wait and returns to the schedules of the device settings.
 */
public class FinishRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;

    public FinishRunnable(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        CloudRequestController.INSTANCE.stopSession();
        activity.startActivity(new Intent(activity, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
