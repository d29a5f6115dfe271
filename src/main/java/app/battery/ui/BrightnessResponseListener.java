/*
 * Volley success callback for a seek-bar brightness command; it ignores the JSON body and only
 * calls the fragment's start-hold routine for the listener's controller.
 */
package app.battery.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class BrightnessResponseListener implements Response.Listener<JSONObject> {

    public final BrightnessSeekListener source;

    public BrightnessResponseListener(BrightnessSeekListener source) {
        this.source = source;
    }

    @Override
    public void onResponse(JSONObject response) {
        LightPickerFragment.callStartHold(source.controller);
    }
}
