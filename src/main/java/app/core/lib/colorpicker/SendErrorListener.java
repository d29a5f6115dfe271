package app.core.lib.colorpicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The eLAN refused the schedule or could not be reached: the save failed.
 */
public class SendErrorListener implements Response.ErrorListener {
    public final ActivityDeviceTimeSchedule activity;

    public SendErrorListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Takes the same path as the failure broadcast. The intent is null, and SaveFailedReceiver
        // never reads it.
        activity.saveFailedReceiver.onReceive(activity, null);
    }
}
