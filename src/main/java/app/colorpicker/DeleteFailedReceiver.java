/*
 * Broadcast receiver bound to one ActivityDeviceSettings: for any broadcast it receives, it shows
 * the delete-failed toast and then reloads that activity.
 */
package app.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceSettings;

public class DeleteFailedReceiver extends BroadcastReceiver {
    public final ActivityDeviceSettings activity;

    public DeleteFailedReceiver(ActivityDeviceSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast uses the application instance, not the receiving context.
        Toast.makeText(Application.getInstance(), R.string.deleteScheduleFailed, Toast.LENGTH_SHORT).show();
        activity.reload();
    }
}
