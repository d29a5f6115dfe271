package app.core.lib.colorpicker;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.device_schedule.ActivityDeviceTimeSchedule;

/**
 * The cloud's answer to the save. The cloud confirms the stored schedule on its websocket
 * (SaveSuccessReceiver); without that confirmation in time the save counts as failed.
 */
public class SaveSuccessListener implements Response.Listener<JSONObject> {
    public final ActivityDeviceTimeSchedule activity;

    public SaveSuccessListener(ActivityDeviceTimeSchedule activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // An "error" in the answer fails the save at once through the broadcast. Otherwise the
        // timeout for the websocket confirmation starts, unless the editing is already finishing.
        if (response.has("error")) {
            Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
        } else if (!activity.finishing) {
            activity.startTimeout();
        }
    }
}
