/*
 * Broadcast receiver bound to one ActivityDeviceSettings: for any broadcast it receives, it shows
 * the schedule-does-not-exist toast through the application instance and reloads that activity.
 */
package app.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class ScheduleMissingReceiver extends BroadcastReceiver {
    public final ActivityDeviceSettings activity;

    public ScheduleMissingReceiver(ActivityDeviceSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(Application.getInstance(), R.string.deleteScheduleNotExist, Toast.LENGTH_SHORT).show();
        activity.reload();
    }
}
