package app.core.lib.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The eLAN's schedules were loaded again after it took the saved one: the editing ends. A load
 * that ends before the eLAN answered the save is not this one.
 */
public class LoadingReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public LoadingReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // saving becomes true only after the eLAN took the save. Any load that ends earlier is
        // left alone.
        if (activity.saving) {
            // Unregistering first makes sure the editing ends only once.
            activity.unregisterReceivers();
            activity.finishEditing();
        }
    }
}
