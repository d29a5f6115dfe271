/*
 * Runs both as a broadcast receiver and directly from the save error listeners and
 * TimeoutRunnable, which pass a null intent that it never reads. It stops the cloud session,
 * cancels a pending timeout when one exists, calls unregisterReceivers and shows the save error
 * toast.
 */
package app.core.lib.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.prefs.CloudRequestController;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * A failed save: the wait ends, the failure is shown, and the schedule stays open for another try.
 */
public class SaveFailedReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public SaveFailedReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CloudRequestController.INSTANCE.stopSession();
        if (activity.timeoutHandler != null && activity.timeoutRunnable != null)
            activity.timeoutHandler.removeCallbacks(activity.timeoutRunnable);
        activity.unregisterReceivers();
        Toast.makeText(activity, R.string.error_during_save, Toast.LENGTH_SHORT).show();
    }
}
