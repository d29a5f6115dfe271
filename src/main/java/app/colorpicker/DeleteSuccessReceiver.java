/*
 * Handles a broadcast for a deleted schedule that carries both the schedule id and the controller
 * MAC. It shows a success toast, reloads the linked ActivityDeviceSettings, removes the matching
 * local schedule and brings ActivityDeviceSettings to the top again.
 */
package app.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.model.Device;
import app.model.Schedule;
import app.loader.ScheduleContract;
import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class DeleteSuccessReceiver extends BroadcastReceiver {
    public final ActivityDeviceSettings activity;

    public DeleteSuccessReceiver(ActivityDeviceSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast missing either extra is ignored.
        if (intent.hasExtra("SCHEDULE_DELETE_SCHEDULE_ID") && intent.hasExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS")) {
            Toast.makeText(Application.getInstance(), R.string.deleteScheduleSuccessful, Toast.LENGTH_SHORT).show();
            activity.reload();

            String mac = intent.getStringExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS");
            int scheduleId = intent.getIntExtra("SCHEDULE_DELETE_SCHEDULE_ID", 0);

            // Stored schedules are looked up by a string server id, so the int extra is converted
            // first.
            Schedule schedule = ScheduleContract.findByServerId(String.valueOf(scheduleId));

            if (schedule != null) {
                for (Device device : schedule.channels) {
                }
            }

            ScheduleContract.deleteByServerIdAndElanMac(String.valueOf(scheduleId), mac);

            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
            // ActivityDeviceSettings in the task.
            activity.startActivity(new Intent(activity, ActivityDeviceSettings.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
