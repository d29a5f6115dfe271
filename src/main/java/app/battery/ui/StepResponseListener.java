/*
 * Volley success callback for a step command; it ignores the response body and calls the
 * start-hold routine on the task's fragment.
 */
package app.battery.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class StepResponseListener implements Response.Listener<JSONObject> {

    public final BrightnessStepTask task;

    public StepResponseListener(BrightnessStepTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject response) {
        LightPickerFragment.callStartHold(task.controller);
    }
}
