package app.core.lib.colorpicker;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;
import cz.dratemex.ihcmarf.network.RequestService;

/**
 * The eLAN took the schedule: its schedules are loaded again, and LoadingReceiver ends the editing
 * when that is done.
 */
public class SendSuccessListener implements Response.Listener<JSONObject> {
    public final ActivityDeviceTimeSchedule activity;

    public SendSuccessListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Set before the reload so that LoadingReceiver accepts the load that follows.
        activity.saving = true;
        activity.startService(new Intent(activity, RequestService.class)
                .putExtra("requestType", RequestService.RequestType.configuration)
                .putExtra("url", "http://" + activity.deviceSchedule.ownerName + "/api/automat/schedules"));
    }
}
