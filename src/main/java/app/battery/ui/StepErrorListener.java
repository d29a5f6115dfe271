/*
 * Volley error callback for a step command: it calls the stop-hold routine on the task's fragment
 * and shows a short device-communication-failure toast, like the seek-bar error listener.
 */
package app.battery.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

public class StepErrorListener implements Response.ErrorListener {

    public final BrightnessStepTask task;

    public StepErrorListener(BrightnessStepTask task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LightPickerFragment.callStopHold(task.controller);
        Toast.makeText(Application.getAppContext(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
