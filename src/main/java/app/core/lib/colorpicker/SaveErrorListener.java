package app.core.lib.colorpicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The cloud could not be reached or refused the call: the save failed.
 */
public class SaveErrorListener implements Response.ErrorListener {
    public final ActivityDeviceTimeSchedule activity;

    public SaveErrorListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Takes the same path as the failure broadcast. The intent is null, and SaveFailedReceiver
        // never reads it.
        activity.saveFailedReceiver.onReceive(activity, null);
    }
}
