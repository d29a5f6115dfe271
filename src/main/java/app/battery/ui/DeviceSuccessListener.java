/*
 * On a successful brightness command, calls lockSeekBars on the sending listener's fragment. The
 * response body is not read.
 */
package app.battery.ui;

import com.android.volley.Response;

import org.json.JSONObject;

public class DeviceSuccessListener implements Response.Listener<JSONObject> {
    public final BrightnessSeekListener2 listener;

    public DeviceSuccessListener(final BrightnessSeekListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(JSONObject response) {
        ColorPickerFragment.lockSeekBars(listener.fragment);
    }
}
