package app.core.lib.colorpicker;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * No confirmation of the save came in time: it counts as failed.
 */
public class TimeoutRunnable implements Runnable {
    public final ActivityDeviceTimeSchedule activity;

    public TimeoutRunnable(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When saving is already true, a confirmation came in time and this late timeout does
        // nothing.
        if (!activity.saving)
            activity.saveFailedReceiver.onReceive(activity, null);
    }
}
