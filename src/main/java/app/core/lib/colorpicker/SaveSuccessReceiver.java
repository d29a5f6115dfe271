/*
 * Handles the cloud's confirmation of a saved schedule: it marks the activity as saving, calls
 * unregisterReceivers, stores the returned schedule id with the rebuilt schedule JSON through
 * ScheduleContract, and then finishes editing whether or not that store worked.
 */
package app.core.lib.colorpicker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

import app.loader.ScheduleContract;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The cloud confirmed the schedule under its id: the schedule is stored with that id and the
 * editing ends.
 */
public class SaveSuccessReceiver extends BroadcastReceiver {
    public final ActivityDeviceTimeSchedule activity;

    public SaveSuccessReceiver(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set first, so a TimeoutRunnable that fires later finds saving true and does nothing.
        activity.saving = true;
        activity.unregisterReceivers();
        if (intent.hasExtra("SCHEDULE_ALTER_SCHEDULE_ID")) {
            // The id arrives as an int extra and is kept as text; hasExtra means the 0 default is
            // never stored. A JSONException while storing is only logged.
            activity.deviceSchedule.autoshId = String.valueOf(intent.getIntExtra("SCHEDULE_ALTER_SCHEDULE_ID", 0));
            try {
                ScheduleContract.save(activity.buildScheduleJson(), activity.deviceSchedule);
            } catch (JSONException e) {
                Log.e(SaveSuccessReceiver.class.toString(), e.getMessage(), e);
            }
        }
        activity.finishEditing();
    }
}
